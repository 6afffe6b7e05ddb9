/*
 * Checks the main menu's continue item before and after a save exists. Level 2 is reached with
 * chosen note, shield and disc counts, and the game is quit to the menu. Those counts are then
 * zeroed, and continuing must bring all four values back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** "Продолжить" loads the saved level with the saved notes, discs and shield. */
public class ContinueTest
{
  @Test
  public void continueLoadsTheSave()
  {
    GameHarness.start();
    GameHarness.revealMenu();
    // DOWN moves the highlight to index 1, the continue item; with no save, FIRE there must leave
    // gameState at 3, the main menu.
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.frames(5);
    assertEquals("without a save it does nothing", 3, GameCanvas.gameState);

    GameHarness.newGameFromMenu();
    GameCore.counters[2] = 5;
    GameCore.counters[0] = 2;
    GameCore.ammo[1] = 4;
    GameHarness.putHero(GameHarness.item(29).centerX(), GameCore.instance.y);
    GameHarness.waitFor("level 2", 10000, () -> GameCanvas.level == 2 && GameCanvas.gameState == 2);
    GameHarness.frames(3);
    GameHarness.quitToMenu();
    assertEquals("with a save the cursor starts on continue", 1, GameHarness.menuIndex());
    GameCore.counters[2] = 0;
    GameCore.counters[0] = 0;
    GameCore.ammo[1] = 0;

    GameHarness.revealMenu();
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the saved level", 10000, () -> GameCanvas.gameState == 2 && GameCore.instance != null);
    assertEquals(2, GameCanvas.level);
    assertEquals(5, GameCore.counters[2]);
    assertEquals(2, GameCore.counters[0]);
    assertEquals(4, GameCore.ammo[1]);
    GameHarness.assertNoFaults();
  }
}
