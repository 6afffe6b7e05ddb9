/*
 * Moves the highlight up from the first item, which wraps to the last, checks that item reads
 * Выход, fires it, and waits for the game thread to stop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** "Выход" ends the game loop and the MIDlet is destroyed. */
public class ExitTest
{
  @Test
  public void exitEndsTheLoop()
  {
    GameHarness.start();
    GameHarness.revealMenu();
    GameHarness.tap(GameHarness.UP);
    assertEquals("Выход", MenuText.mainMenuItems[GameHarness.menuIndex()]);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the game loop to end", 3000, () -> !GameMIDlet.game.gameThread.isAlive());
    assertTrue(GameMIDlet.game.stopRequested);
    assertTrue(GameHarness.console().contains("notifyDestroyed"));
  }
}
