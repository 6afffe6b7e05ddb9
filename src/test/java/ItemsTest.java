import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Each item does its part when the hero walks into it; mines, the slowing area, the door. */
public class ItemsTest
{
  static void walkInto(int kind)
  {
    // Of the items of this kind, takes the lowest one, with the largest centre y.
    GameItem it = null;
    for (int i = 0; i < EntityManager.movingLogicCount; i++)
    {
      GameObject o = EntityManager.movingLogicObjects[i];
      if (o.type == kind && (it == null || o.centerY() > it.centerY()))
        it = (GameItem) o; // the one on the floor
    }
    // Starts 1500 units left of the item, facing right. Six frames of walking carry the hero into
    // it.
    GameHarness.putHero(it.centerX() - 1500, GameCore.instance.y);
    GameCore.instance.direction = 1;
    GameHarness.hold(GameHarness.RIGHT, 6);
    GameHarness.frames(2);
    // A taken item leaves the logic list.
    assertFalse("item " + kind + " is taken", GameHarness.registered(it));
  }

  @Test
  public void pickUpsMinesSlowingAndDoor()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    GameCore h = GameCore.instance;

    h.hitPoints = 30;
    walkInto(18);
    // Kind 18 restores 40 health: 30 becomes 70.
    assertEquals(70, h.hitPoints);
    walkInto(19);
    assertEquals("health stops at 100", 100, h.hitPoints);
    walkInto(20);
    assertEquals("two shield charges", 2, GameCore.counters[0]);
    walkInto(21);
    assertTrue("invulnerable", h.flashTimer > 150);
    int notes = GameCore.counters[2];
    walkInto(22);
    assertEquals(notes + 1, GameCore.counters[2]);
    int[] discs = GameCore.ammo.clone();
    walkInto(23);
    walkInto(24);
    walkInto(25);
    // Kinds 23 to 25 add 2, 2 and 1 discs to the three ammo counts.
    assertEquals(discs[0] + 2, GameCore.ammo[0]);
    assertEquals(discs[1] + 2, GameCore.ammo[1]);
    assertEquals(discs[2] + 1, GameCore.ammo[2]);
    walkInto(26);
    assertTrue("high jump", h.highJumpTimer > 250);

    // a mine near the hero blinks, then blows up; the shield takes the blast
    GameItem mine = GameHarness.item(15);
    // 2400 units away: near enough to start the countdown without touching the mine.
    GameHarness.putHero(mine.centerX() - 2400, h.y);
    GameHarness.frames(10);
    assertTrue("counting down", mine.frame > 0);
    GameHarness.waitFor("the blast", 4000, () -> !GameHarness.registered(mine));
    // The shield took the blast: health is unchanged and the charges go from 2 to 1.
    assertEquals(100, h.hitPoints);
    assertEquals(1, GameCore.counters[0]);

    // touching a mine blows it up at once; without a shield it costs health
    GameCore.counters[0] = 0;
    h.flashTimer = 0; // the invulnerability bonus has worn off
    GameHarness.tap(Canvas.KEY_STAR);
    // The mine is added while play is paused, between the two presses of star.
    GameItem touched = new GameItem(h.x - 800, h.y, 15);
    EntityManager.addMovingLogic(touched);
    GameHarness.tap(Canvas.KEY_STAR);
    GameHarness.waitFor("the blast", 2000, () -> !GameHarness.registered(touched));
    // With no shield, a touched mine costs 45: 100 becomes 55.
    assertEquals(100 - 45, h.hitPoints);

    // the slowing area caps the hero's speed
    GameItem slow = GameHarness.item(16);
    GameHarness.putHero(slow.centerX() - 1200, h.y);
    h.direction = 1;
    GameHarness.press(GameHarness.RIGHT);
    GameHarness.frames(6);
    // While held against the area, the speed settles at exactly 42.
    assertEquals(42, h.velX);
    GameHarness.release(GameHarness.RIGHT);

    // fire at the trigger with a key opens the door; the key is spent
    walkInto(27);
    // Kind 27 is a key; counters[1] holds the keys.
    assertEquals(1, GameCore.counters[1]);
    Enemy door = GameHarness.enemy(6);
    GameHarness.putHero(GameHarness.item(17).centerX(), h.y);
    GameHarness.frames(3);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the door to open", 3000, () -> door.state == 2);
    assertFalse("no longer in the way", door.hasFlag(512));
    assertEquals(0, GameCore.counters[1]);
    GameHarness.assertNoFaults();
  }
}
