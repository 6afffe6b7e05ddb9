/*
 * Exercises EntityManager without the emulator on a hand-built 20 by 10 tile map that is rebuilt
 * before each test. Units are plain 400 by 400 GameUnits, which the tests rely on being registered
 * as soon as they are constructed. The steps helper advances the world by calling update with a
 * view point and then runObjects. The tests cover landing, blocking, flag-based collision, the
 * first-row ladder, free-spot placement, detaching far units, shot velocity and the 20-slot logic
 * pool.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** The physics step, collision rules and placement that all play moves through. */
public class EntityManagerTest
{
  static final int CELL = 1600;

  @Before
  public void emptyRoom()
  {
    EntityManager.reset();
    GameCanvas.level = 1;
    EntityManager.initialize(CELL, CELL);
    Effect.initPool();
    // 20 x 10 cells: floor on row 9, walls at both ends, a block at column 10 on row 8
    byte[][] map = new byte[10][20];
    for (int c = 0; c < 20; c++)
      map[9][c] = 1;
    for (int r = 0; r < 10; r++)
      map[r][0] = map[r][19] = 1;
    map[8][10] = 1;
    EntityManager.tileMap = map;
  }

  static GameUnit unit(int x, int y)
  {
    GameUnit u = new GameUnit();
    u.setFlag(4096);
    u.x = x;
    u.y = y;
    u.width = 400;
    u.height = 400;
    return u;
  }

  static void steps(int n, int x, int y)
  {
    for (int i = 0; i < n; i++)
    {
      EntityManager.update(x, y);
      EntityManager.runObjects();
    }
  }

  @Test
  public void gravityLandsOnTilesAndWallsStop()
  {
    GameUnit u = unit(5 * CELL, 5 * CELL);
    steps(40, u.x, u.y);
    // The floor top is row 9 times 1600, which is 14400; the bottom edge must sit at or within 100
    // above it.
    assertTrue("rests on the floor", u.y + u.height <= 9 * CELL && u.y + u.height > 9 * CELL - 100);
    assertTrue("and knows it stands", u.isOpen(3));

    u.velX = 300;
    for (int i = 0; i < 40; i++)
    {
      // velX is set again before every step, so the push continues whatever a step does to it.
      u.velX = 300;
      steps(1, u.x, u.y);
    }
    assertTrue("the block at column 10 stops it", u.x + u.width <= 10 * CELL);
    assertFalse(u.isClear(1));
  }

  @Test
  public void collisionNeedsBothSidesAndTheRightFlags()
  {
    GameUnit a = unit(5 * CELL, 9 * CELL - 401);
    GameUnit b = unit(5 * CELL + 1000, 9 * CELL - 401);
    steps(3, a.x, a.y);
    a.velX = 600;
    steps(1, a.x, a.y);
    // Passes if a ends short of b or its speed was cut below 600.
    assertTrue("two solid units do not overlap", a.x + a.width < b.x - b.width + 1 || a.velX < 600);

    // a unit marked 0x4000 only stops those that carry 0x800
    GameUnit ghost = unit(12 * CELL, 9 * CELL - 401);
    GameUnit wall = unit(12 * CELL + 1000, 9 * CELL - 401);
    // Only the wall carries 0x4000 and the ghost lacks 0x800, so the pair should not collide.
    wall.setFlag(0x4000);
    ghost.clearFlag(0x800);
    steps(3, ghost.x, ghost.y);
    wall.velX = 50;
    for (int i = 0; i < 5; i++)
    {
      ghost.velX = 300;
      steps(1, ghost.x, ghost.y);
    }
    assertTrue("passes through", ghost.x > wall.x);
    assertEquals("and the wall keeps its own speed", 50, wall.velX);
  }

  @Test
  public void aLadderTopInTheFirstRowIsSolid()
  {
    for (int r = 0; r < 4; r++)
      EntityManager.tileMap[r][8] = (byte) GameCanvas.ladderTiles[0];
    // rows 0 and 1, walking right into the ladder's top cell
    final GameUnit u = unit(7 * CELL, CELL - 200);
    u.clearFlag(4);
    // An empty log means no error line was printed while the unit pushed into the top-row ladder
    // cell.
    String log = printed(() -> {
      for (int i = 0; i < 10; i++)
      {
        u.velX = 300;
        EntityManager.update(u.x, u.y);
      }
    });
    assertEquals("", log);
    assertTrue("stopped by it", u.x + u.width <= 8 * CELL);
  }

  @Test
  public void placementShiftsSidewaysOrRestores()
  {
    // 16800 and 13600 are the centre of the block cell at column 10, row 8.
    GameUnit u = unit(10 * CELL + 800, 8 * CELL + 800); // inside the block
    EntityManager.removeMoving(u);
    steps(1, u.x, u.y); // sets the view; a box outside it always counts as free
    assertTrue(EntityManager.tryFreePosition(u));
    // The unit must land on one side or the other of the block's span, 16000 to 17600, with y
    // untouched, so only a sideways shift passes.
    assertTrue("moved beside the block", u.x - u.width >= 11 * CELL || u.x + u.width <= 10 * CELL);
    assertEquals(8 * CELL + 800, u.y);

    GameUnit stuck = unit(5 * CELL, 5 * CELL);
    EntityManager.removeMoving(stuck);
    assertFalse("no free spot inside the floor", EntityManager.tryMoveTo(stuck, 1, 10 * CELL, 9 * CELL + 800));
    assertEquals("failure restores the place", 5 * CELL, stuck.x);
    assertEquals(5 * CELL, stuck.y);
  }

  /** What the game prints while it runs. */
  static String printed(Runnable run)
  {
    // Swaps System.out for a buffer and restores it in finally, even if run throws.
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log));
    try
    {
      run.run();
    }
    finally
    {
      System.setOut(out);
    }
    return log.toString();
  }

  @Test
  public void unitsBetweenViewAndFarBoxDoNotPileUp()
  {
    String log = printed(() -> {
      // far from the view centre but inside the far box: detached every step
      for (int i = 0; i < 15; i++)
        unit(5 * CELL + i * 10, 9 * CELL - 401).clearFlag(4);
      // The view centre is 18400 while the units sit from 8000 to 8140; after 100 steps the count
      // must still be 15, so each unit is counted once and not again per step.
      for (int i = 0; i < 100; i++)
        EntityManager.update(5 * CELL + 10400, 9 * CELL);
    });
    assertEquals(15, EntityManager.detachedCount);
    assertEquals("", log);
  }

  @Test
  public void logicPoolAndShots()
  {
    GameUnit owner = unit(5 * CELL, 5 * CELL);
    Effect shot = Effect.spawn(owner.x, owner.y, 3, 4, 500, (short) 100, (short) 100, false, (byte) 9, (byte) 35);
    // Direction 3, 4 at speed 500 gives 300, 400, a 3-4-5 triangle; setSpeed(250) halves both, so
    // velX becomes 150.
    assertEquals(300, shot.velX);
    assertEquals(400, shot.velY);
    assertEquals(500, shot.speed());
    shot.setSpeed(250);
    assertEquals(150, shot.velX);
    EntityManager.removeLogic(shot);
    assertFalse("a removed shot frees its pool slot", shot.hasFlag(1));

    GameObject[] taken = new GameObject[20];
    for (int i = 0; i < 20; i++)
      assertNotNull(taken[i] = EntityManager.spawnLogic(null, 34));
    assertNull("the pool of 20 is used up", EntityManager.spawnLogic(null, 34));
    EntityManager.destroyLogic(taken[3]);
    // Destroying null must not throw, and the next spawn must reuse slot 3.
    EntityManager.destroyLogic(null);
    assertSame("a freed slot is handed out again", taken[3], EntityManager.spawnLogic(null, 34));
    assertEquals(1000, EntityManager.isqrt(1000000));
    assertEquals(12, EntityManager.isqrt(144));
  }
}
