/*
 * Kills the hero twice at enemy type 8 and answers the replay prompt each way. Index 0 must
 * rebuild level 1 from the save with a new hero, and index 1 must return to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** At zero health the hero falls and "Переиграть?" offers to replay the saved level. */
public class DeathAndReplayTest
{
  static void dieAtTheGrunt()
  {
    GameCore h = GameCore.instance;
    Enemy grunt = GameHarness.enemy(8);
    // Placed 2200 units left of the grunt, facing it, with 10 hit points, the hero is expected to
    // die there and reach state 7.
    GameHarness.putHero(grunt.x - 2200, h.y);
    h.direction = 1;
    h.hitPoints = 10;
    GameHarness.waitFor("the fall", 8000, () -> h.state == 7);
    assertEquals("the death animation", 10, h.animIndex);
    GameHarness.waitFor("the replay prompt", 3000, () -> GameCanvas.gameState == 8);
  }

  @Test
  public void replayYesRestoresTheSaveAndNoGoesToMenu()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    GameCore first = GameCore.instance;
    // Set after level 1 was saved, so reading 2 after the replay shows the count came from the
    // save.
    GameCore.ammo[0] = 7; // not saved

    dieAtTheGrunt();
    GameHarness.tap(GameHarness.RIGHT);
    assertEquals(1, GameMIDlet.game.confirmMenuIndex);
    GameHarness.tap(GameHarness.LEFT);
    assertEquals(0, GameMIDlet.game.confirmMenuIndex);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the replay", 5000, () -> GameCanvas.gameState == 2);
    assertNotSame(first, GameCore.instance);
    assertEquals(1, GameCanvas.level);
    assertEquals(100, GameCore.instance.hitPoints);
    assertEquals("the saved count", 2, GameCore.ammo[0]);

    GameHarness.frames(5);
    dieAtTheGrunt();
    GameHarness.tap(GameHarness.RIGHT);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the main menu", 5000, () -> GameCanvas.gameState == 3);
    GameHarness.assertNoFaults();
  }
}
