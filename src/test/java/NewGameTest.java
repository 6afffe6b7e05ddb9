/*
 * Starts a new game from an empty record store and follows it through the intro, which must
 * scroll, into level 1. There every HUD image except the banner at index 10 must be loaded. The
 * level caption must show while animTick is under 48, and record 1 must then hold 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The intro scrolls under its banner, fire loads level 1 with its HUD, and it is saved. */
public class NewGameTest
{
  @Test
  public void introLoadingLevelOneAndSave()
  {
    GameHarness.start();
    // savedValue gives -1 when the store has no record 1.
    assertEquals("no save yet", -1, GameHarness.savedValue(1));
    GameHarness.revealMenu();
    GameHarness.tap(GameHarness.FIRE);
    assertEquals(10, GameCanvas.gameState);
    assertNotNull("the banner", GameCanvas.interfaceImages[10]);
    GameHarness.frames(40);
    assertTrue("the intro text scrolls", GameMIDlet.game.scrollOffset > 0);

    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("level 1", 10000, () -> GameCanvas.gameState == 2);
    assertEquals(1, GameCanvas.level);
    assertNotNull("the hero", GameCore.instance);
    for (int i = 0; i < GameCanvas.interfaceImages.length; i++)
      if (i != 10)
        assertNotNull("HUD image " + i, GameCanvas.interfaceImages[i]);
    assertTrue("\"Уровень: 1\" shows at first", GameCanvas.animTick < 48);
    GameHarness.waitFor("the level caption to go", 5000, () -> GameCanvas.animTick >= 48);
    assertEquals("level 1 is saved", 1, GameHarness.savedValue(1));
    GameHarness.assertNoFaults();
  }
}
