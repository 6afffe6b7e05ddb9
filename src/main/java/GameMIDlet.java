/*
 * MIDlet entry point: the constructor builds the GameCanvas, sets its gameState to 11, shows it
 * and starts it; destroyApp and quit only set stopRequested and leave the canvas to stop on its
 * own.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
  public Display display = null;
  public static GameCanvas game = null;

  public GameMIDlet()
  {
    display = Display.getDisplay(this);
    GameMIDlet.game = new GameCanvas(this);
    GameCanvas.gameState = 11;
    display.setCurrent(GameMIDlet.game);
    GameMIDlet.game.start();
  }

  public void startApp() {}

  public void pauseApp() {}

  public void destroyApp(boolean unconditional)
  {
    GameMIDlet.game.stopRequested = true;
  }

  public void quit()
  {
    GameMIDlet.game.stopRequested = true;
  }
}
