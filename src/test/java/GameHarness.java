import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Runs the game as a phone would: MicroEmulator's headless launcher starts GameMIDlet in this JVM
 * (one game a JVM, since the game's state is static), and the tests press keys on its GameCanvas
 * and read the game's own state. Everything the game prints is kept, so a test can check the
 * console for the game's error lines.
 */
public final class GameHarness
{
  public static final int FIRE = Canvas.KEY_NUM5;
  public static final int UP = Canvas.KEY_NUM2;
  public static final int DOWN = Canvas.KEY_NUM8;
  public static final int LEFT = Canvas.KEY_NUM4;
  public static final int RIGHT = Canvas.KEY_NUM6;
  public static final int USE = Canvas.KEY_NUM0;
  public static final int SOFT_LEFT = -6;
  public static final int SOFT_RIGHT = -7;

  /**
   * Everything the game prints. The game thread writes it while tests read it, so both sides lock
   * on it.
   */
  private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
  private static boolean started;

  private GameHarness() {}

  /** Starts the game once and waits for its main menu; returns how long that took. */
  public static synchronized long start()
  {
    // The game's state is static, so it is launched once per JVM; later calls return 0 at once.
    if (started)
      return 0;
    started = true;
    final PrintStream original = System.out;
    // Each byte still reaches the real console and is also kept in the log.
    System.setOut(new PrintStream(new java.io.OutputStream()
    {
      public void write(int b)
      {
        original.write(b);
        synchronized (console)
        {
          console.write(b);
        }
      }
    }, true));
    long begin = System.currentTimeMillis();
    Thread host = new Thread(new Runnable()
    {
      public void run()
      {
        // The system class loader lets the tests see the same static game state as the running
        // MIDlet. The in-memory record store makes every JVM start without a save.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMIDlet"});
      }
    });
    // Daemon, so the emulator thread does not keep the JVM alive after the tests.
    host.setDaemon(true);
    host.start();
    // The menu only counts as ready once its first image is loaded.
    waitFor("the main menu", 20000, () -> GameMIDlet.game != null && GameCanvas.gameState == 3
        && GameCanvas.menuImages[0] != null);
    return System.currentTimeMillis() - begin;
  }

  public interface Condition
  {
    boolean holds();
  }

  /**
   * Polls every 10 ms. On timeout it fails with the current gameState in the message.
   */
  public static void waitFor(String what, long ms, Condition c)
  {
    long end = System.currentTimeMillis() + ms;
    while (!c.holds())
    {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what + " (gameState " + GameCanvas.gameState + ")");
      sleep(10);
    }
  }

  public static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }

  /** One game frame is 62 ms. */
  public static void frames(int n)
  {
    // A fixed sleep that is not tied to the game loop, so frame counts are approximate.
    sleep(62L * n);
  }

  public static void press(int key)
  {
    GameMIDlet.game.keyPressed(key);
  }

  public static void release(int key)
  {
    GameMIDlet.game.keyReleased(key);
  }

  /** Holds the key for three frames so the game loop sees it, then lets go. */
  public static void tap(int key)
  {
    press(key);
    frames(3);
    release(key);
    frames(1);
  }

  public static void hold(int key, int frames)
  {
    press(key);
    frames(frames);
    release(key);
    frames(1);
  }

  public static int menuIndex()
  {
    // menuIndex is private and is read by reflection.
    return ((Integer) get(GameCanvas.class, "menuIndex")).intValue();
  }

  /** From the main menu: reveals it, starts a new game and skips the intro into level 1. */
  public static void newGameFromMenu()
  {
    revealMenu();
    // Goes up until the cursor is on item 0, the new game.
    while (menuIndex() != 0)
      tap(UP);
    tap(FIRE);
    // GameState 10 is the intro; the second fire skips it.
    waitFor("the intro", 3000, () -> GameCanvas.gameState == 10);
    frames(3);
    tap(FIRE);
    waitFor("level 1", 10000, () -> GameCanvas.gameState == 2 && GameCore.instance != null);
    frames(2);
  }

  public static void revealMenu()
  {
    // Until the menu is revealed, the first key only reveals it.
    if (!((Boolean) get(GameCanvas.class, "introShown")).booleanValue())
      tap(FIRE);
  }

  /** From play: the pause menu's "Выход" back to the main menu. */
  public static void quitToMenu()
  {
    // Star opens the pause menu (gameState 5). If its cursor is on item 0, down moves it to Выход.
    tap(Canvas.KEY_STAR);
    waitFor("the pause menu", 2000, () -> GameCanvas.gameState == 5);
    if (GameMIDlet.game.gameMenuIndex == 0)
      tap(DOWN);
    tap(FIRE);
    waitFor("the main menu", 10000, () -> GameCanvas.gameState == 3 && GameCanvas.menuImages[0] != null);
    frames(2);
  }

  /** Moves the hero to a point of the map (world units) and stops it there. */
  public static void putHero(int x, int y)
  {
    GameCore h = GameCore.instance;
    h.x = x;
    h.y = y;
    h.velX = 0;
    h.velY = 0;
  }

  /** The hero standing on the floor of a 12-row level, in the given column. */
  public static void putHeroAtColumn(int column)
  {
    // Floor row 10 starts at y = 16000. Taking away the standing height 1604 and 50 more puts the
    // hero just above it. Column 10 gives (16800, 14346).
    putHero(column * 1600 + 800, 10 * 1600 - 1604 - 50);
  }

  public static Enemy enemy(int type)
  {
    // Returns the first match only, or null if there is none.
    for (int i = 0; i < EntityManager.movingCount; i++)
      if (EntityManager.movingObjects[i] instanceof Enemy && EntityManager.movingObjects[i].type == type)
        return (Enemy) EntityManager.movingObjects[i];
    return null;
  }

  public static GameItem item(int kind)
  {
    for (int i = 0; i < EntityManager.movingLogicCount; i++)
      if (EntityManager.movingLogicObjects[i] instanceof GameItem && EntityManager.movingLogicObjects[i].type == kind)
        return (GameItem) EntityManager.movingLogicObjects[i];
    return null;
  }

  /**
   * A taken item or a dead enemy drops off both lists.
   */
  public static boolean registered(GameObject o)
  {
    for (int i = 0; i < EntityManager.movingLogicCount; i++)
      if (EntityManager.movingLogicObjects[i] == o)
        return true;
    for (int i = 0; i < EntityManager.movingCount; i++)
      if (EntityManager.movingObjects[i] == o)
        return true;
    return false;
  }

  /** Reads a private field (static when target is a Class). */
  public static Object get(Object target, String name)
  {
    try
    {
      // A Class target means a static field, which is read with a null instance.
      Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(target instanceof Class ? null : target);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** The state of the music player for each track (MMAPI Player states). */
  public static boolean musicPlaying()
  {
    // Any player in the STARTED state counts as music playing.
    Object[] players = (Object[]) get(GameCanvas.sound, "players");
    for (Object p : players)
      if (p != null && ((javax.microedition.media.Player) p).getState() == javax.microedition.media.Player.STARTED)
        return true;
    return false;
  }

  public static int savedValue(int record)
  {
    try
    {
      // Opens the game's save store, creating it if absent. Record ids start at 1, and each record
      // starts with an int. A record beyond the count reads as -1.
      javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("GFIDev_Reflex_save", true);
      try
      {
        if (rs.getNumRecords() < record)
          return -1;
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(record))).readInt();
      }
      finally
      {
        rs.closeRecordStore();
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public static String console()
  {
    synchronized (console)
    {
      try
      {
        return console.toString("UTF-8");
      }
      catch (java.io.UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  /** The game's own fault lines; MicroEmulator's lack of a sound device is not one. */
  public static void assertNoFaults()
  {
    for (String line : console().split("\n"))
    {
      // A line is a fault if it starts with one of the game's error prefixes or mentions an
      // Exception.
      boolean fault = line.startsWith("Err->") || line.startsWith("Paint:") || line.startsWith("drawInterface::")
          || line.startsWith("drawMap::") || line.startsWith("run ") || line.startsWith("loading ")
          || line.startsWith("Load map::") || line.startsWith("Open pack") || line.startsWith("++++::")
          || line.startsWith("Error ") || line.startsWith("Can't ") || line.contains("Exception");
      assertTrue("console: " + line, !fault);
    }
  }
}
