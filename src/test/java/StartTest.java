import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: two logos, the sounds load, the main menu opens with music, cursor on "Новая игра". */
public class StartTest
{
  @Test
  public void logosThenMenuWithMusic()
  {
    GameHarness.start();
    assertEquals(3, GameCanvas.gameState);
    // both logos were loaded and dropped again on the way to the menu
    assertNull(GameCanvas.logoImages[0]);
    assertNotNull(GameCanvas.menuImages[2]);
    assertTrue("a track plays in the menu", GameHarness.musicPlaying());
    assertEquals("no save: the cursor is on the new game", 0, GameHarness.get(GameCanvas.class, "menuIndex"));
    GameHarness.assertNoFaults();
  }
}
