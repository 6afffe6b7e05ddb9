import static org.junit.Assert.*;

import org.junit.Test;

/** Walking, turning, jumping, crouching, the ladder both ways, and the camera. */
public class MovingTest
{
  @Test
  public void walkTurnJumpCrouchClimbAndCamera()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    GameCore h = GameCore.instance;
    int groundY = h.y;

    int x0 = h.x;
    GameHarness.hold(GameHarness.RIGHT, 10);
    assertTrue("walks right", h.x > x0);

    int x1 = h.x;
    GameHarness.press(GameHarness.LEFT);
    // AnimIndex 7 is the turn; the hero keeps its x while turning.
    GameHarness.waitFor("the turn", 2000, () -> h.animIndex == 7);
    assertEquals(x1, h.x);
    GameHarness.frames(12);
    GameHarness.release(GameHarness.LEFT);
    assertEquals(-1, h.direction);
    assertTrue("then walks left", h.x < x1);

    GameHarness.press(GameHarness.UP);
    GameHarness.waitFor("up to jump", 2000, () -> h.state == 3);
    GameHarness.release(GameHarness.UP);
    GameHarness.waitFor("the hero to rise", 1000, () -> h.y < groundY - 500);
    GameHarness.waitFor("the landing", 3000, () -> h.state == 0);
    GameHarness.frames(5);
    assertTrue("gravity and the floor hold the hero", Math.abs(h.y - groundY) < 100);

    GameHarness.press(GameHarness.DOWN);
    GameHarness.waitFor("down to crouch", 2000, () -> h.state == 6);
    // The crouching height is 935; standing is 1604.
    assertEquals(935, h.height);
    // under the low overhang at the left wall there is no room to stand up
    h.x = 2 * 1600;
    GameHarness.release(GameHarness.DOWN);
    GameHarness.frames(4);
    assertEquals(6, h.state);
    // Column 5's centre, x = 8800, has room to stand.
    h.x = 5 * 1600 + 800;
    GameHarness.waitFor("standing up with room", 2000, () -> h.state == 0);
    assertEquals(1604, h.height);

    // the ladder in column 10 leads up to the platform in row 6
    GameHarness.putHeroAtColumn(10);
    GameHarness.frames(5);
    GameHarness.press(GameHarness.UP);
    GameHarness.waitFor("climbing from the foot of the ladder", 2000, () -> h.state == 4);
    GameHarness.waitFor("the top of the ladder", 5000, () -> h.state == 0);
    GameHarness.release(GameHarness.UP);
    GameHarness.frames(8);
    // Row 6 starts at y = 9600.
    assertTrue("stands on the platform", h.y + h.height <= 6 * 1600);
    int topY = h.y;
    GameHarness.frames(5);
    assertEquals(topY, h.y);

    GameHarness.press(GameHarness.DOWN);
    // From the top, down may pass through state -1 before climbing (4).
    GameHarness.waitFor("entering the ladder from the top", 2000, () -> h.state == -1 || h.state == 4);
    GameHarness.waitFor("the foot of the ladder", 6000, () -> h.state == 0);
    GameHarness.release(GameHarness.DOWN);
    GameHarness.frames(5);
    assertTrue("back on the floor", Math.abs(h.y - groundY) < 100);

    // the camera follows the hero but stays inside the map
    GameHarness.putHeroAtColumn(60);
    GameHarness.frames(30);
    // With the hero at x = 96800, the camera sits between 64000 and 96000.
    assertTrue(GameCanvas.cameraX > 40 * 1600 && GameCanvas.cameraX < 60 * 1600);
    // The camera is clamped to the map height 19200 minus 16000, which is 3200.
    assertEquals("the map is only 12 rows high", 12 * 1600 - 16000, GameCanvas.cameraY);
    GameHarness.putHeroAtColumn(3);
    GameHarness.frames(30);
    // Near the left edge the camera clamps to 0.
    assertEquals(0, GameCanvas.cameraX);

    // a hard landing hurts by the speed of the fall, whatever the sideways drift
    int straight = hardLandingDamage(5, 0);
    assertTrue("a fall from under the ceiling hurts", straight > 0);
    // Column 9 with a leftward drift of 374 must cost the same as a straight drop.
    assertEquals(straight, hardLandingDamage(9, -374));
    GameHarness.assertNoFaults();
  }

  /** Drops the hero from under the ceiling in a column, drifting sideways; returns the damage. */
  static int hardLandingDamage(int column, int velX)
  {
    GameCore h = GameCore.instance;
    // Waits for flashTimer below 0, so no earlier hit or bonus can mask the damage.
    GameHarness.waitFor("standing and not flashing", 5000, () -> h.state == 0 && h.flashTimer < 0);
    int health = h.hitPoints;
    // y = 1600 + 1604 + 50 = 3254, just under the ceiling row.
    GameHarness.putHero(column * 1600 + 800, 1600 + 1604 + 50);
    // The drift is applied for the first four frames of the fall only.
    for (int i = 0; i < 4; i++)
    {
      h.velX = (short) velX;
      GameHarness.frames(1);
    }
    GameHarness.waitFor("the hard landing", 5000, () -> h.state == 6);
    GameHarness.frames(2);
    return health - h.hitPoints;
  }
}
