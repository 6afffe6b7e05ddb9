/*
 * Starts a game, then checks that the left soft key or star opens the pause menu (state 5) and
 * that play is frozen there. Fire on the first item or the right soft key resumes play (state 2),
 * and the second item quits to the main menu and drops GameCore.instance.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The pause menu "Назад / Выход". */
public class PauseTest
{
  @Test
  public void pauseResumeAndQuit()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();

    GameHarness.tap(GameHarness.SOFT_LEFT);
    assertEquals("the left soft key pauses", 5, GameCanvas.gameState);
    int tick = GameCanvas.animTick;
    GameHarness.frames(5);
    assertEquals("the game stands still", tick, GameCanvas.animTick);
    GameHarness.tap(GameHarness.DOWN);
    assertEquals(1, GameMIDlet.game.gameMenuIndex);
    GameHarness.tap(GameHarness.UP);
    assertEquals(0, GameMIDlet.game.gameMenuIndex);
    GameHarness.tap(GameHarness.FIRE);
    assertEquals("Назад resumes", 2, GameCanvas.gameState);

    GameHarness.tap(Canvas.KEY_STAR);
    assertEquals(5, GameCanvas.gameState);
    GameHarness.tap(GameHarness.SOFT_RIGHT);
    assertEquals("a soft key resumes", 2, GameCanvas.gameState);

    GameHarness.tap(Canvas.KEY_STAR);
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.FIRE);
    // Quitting is awaited for up to five seconds rather than asserted at once.
    GameHarness.waitFor("the main menu", 5000, () -> GameCanvas.gameState == 3);
    assertNull("the level is dropped", GameCore.instance);
    GameHarness.assertNoFaults();
  }
}
