/*
 * Runs GameHarness.start on a second thread so the test can watch gameState move from the first
 * logo (13) to the second (14) and tap fire on each. It then checks the main menu that follows:
 * logo images freed, menu art loaded, music playing and the cursor on the first item.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Two logos (a key shortens each), the sounds load, the menu opens with music. */
public class StartTest
{
  @Test
  public void logosThenMenuWithMusic() throws Exception
  {
    Thread starting = new Thread(() -> GameHarness.start());
    starting.start();
    GameHarness.waitFor("the first logo", 20000, () -> GameCanvas.gameState == 13);
    long shown = System.currentTimeMillis();
    assertNotNull(GameCanvas.logoImages[0]);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the second logo", 2000, () -> GameCanvas.gameState == 14);
    GameHarness.tap(GameHarness.FIRE);
    starting.join(20000);
    assertTrue("keys cut both logos short of their 3 s", System.currentTimeMillis() - shown < 2500);

    assertEquals(3, GameCanvas.gameState);
    assertNull("the logos are dropped", GameCanvas.logoImages[0]);
    assertNotNull(GameCanvas.menuImages[2]);
    assertTrue("a track plays in the menu", GameHarness.musicPlaying());
    assertEquals("no save: the cursor is on the new game", 0, GameHarness.menuIndex());
    GameHarness.assertNoFaults();
  }
}
