/*
 * Opens the rules panel (three downs then fire, menuMode 3) and the credits panel (one more down,
 * menuMode 4) from the main menu. While the scroll keys are held, it checks that
 * GameMIDlet.game.scrollOffset stays between 0 and GameCanvas.maxScroll, allowing one step of
 * slack at each end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** "Правила" and "Авторы" open their text panels, which scroll within their length. */
public class PanelsTest
{
  /**
   * Reads GameCanvas's menuMode through GameHarness.get and unboxes it; any value other than an
   * Integer throws ClassCastException.
   */
  static int menuMode()
  {
    return ((Integer) GameHarness.get(GameCanvas.class, "menuMode")).intValue();
  }

  @Test
  public void rulesScrollWithinLengthAndFireCloses()
  {
    GameHarness.start();
    GameHarness.revealMenu();
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.FIRE);
    assertEquals(3, menuMode());
    assertTrue("the rules are longer than the panel", GameCanvas.maxScroll > 0);

    GameHarness.hold(GameHarness.DOWN, 12);
    int scrolled = GameMIDlet.game.scrollOffset;
    assertTrue(scrolled > 0);
    // Starting 10 short of the end lets twelve held steps run into the limit.
    GameMIDlet.game.scrollOffset = GameCanvas.maxScroll - 10;
    GameHarness.hold(GameHarness.DOWN, 12);
    assertTrue("stops at the end of the text", GameMIDlet.game.scrollOffset <= GameCanvas.maxScroll + 1);
    assertTrue(GameMIDlet.game.scrollOffset >= GameCanvas.maxScroll);
    GameMIDlet.game.scrollOffset = 10;
    GameHarness.hold(GameHarness.UP, 12);
    assertTrue("stops at the top", GameMIDlet.game.scrollOffset <= 0 && GameMIDlet.game.scrollOffset > -2);

    GameHarness.tap(GameHarness.FIRE);
    assertEquals("fire closes the panel", 0, menuMode());
    assertEquals(3, GameCanvas.gameState);

    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.FIRE);
    assertEquals(4, menuMode());
    GameHarness.hold(GameHarness.DOWN, 10);
    // Math.max keeps the bound at 0 when the credits fit and maxScroll is not positive.
    assertTrue("the short credits do not scroll past their length",
        GameMIDlet.game.scrollOffset <= Math.max(0, GameCanvas.maxScroll + 1));
    GameHarness.tap(GameHarness.FIRE);
    assertEquals(0, menuMode());
    GameHarness.assertNoFaults();
  }
}
