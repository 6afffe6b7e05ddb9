/*
 * Starts a game, gives weapons 1 and 2 two discs each and sets 40 notes (counters[2]), then drives
 * the choice screen and uses weapons 0 to 8 in turn. choose moves the selection with the arrow
 * keys and use fires it at full health. Each step checks what it leaves behind: Effect counts by
 * type, hero timers, an enemy's health or stillness, and the note balance. The note totals depend
 * on this fixed order, because each magic's cost comes off a running balance.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The choice screen, and each disc and magic used with 0; notes pay for the magic. */
public class WeaponsTest
{
  /**
   * Counts the Effect objects of one type among the first logicCount logic objects, giving 0 when
   * there are none.
   */
  static int count(int type)
  {
    int n = 0;
    for (int i = 0; i < EntityManager.logicCount; i++)
      if (EntityManager.logicObjects[i] instanceof Effect && EntityManager.logicObjects[i].type == type)
        n++;
    return n;
  }

  static void choose(int weapon)
  {
    GameHarness.tap(Canvas.KEY_POUND);
    GameHarness.waitFor("the choice screen", 2000, () -> GameCanvas.gameState == 20);
    // Each loop stops after 10 taps, so a weapon that cannot be reached fails the assertEquals
    // below instead of hanging.
    for (int i = 0; i < 10 && GameCore.selectedWeapon < weapon; i++)
      GameHarness.tap(GameHarness.RIGHT);
    for (int i = 0; i < 10 && GameCore.selectedWeapon > weapon; i++)
      GameHarness.tap(GameHarness.LEFT);
    assertEquals(weapon, GameCore.selectedWeapon);
    GameHarness.tap(Canvas.KEY_POUND);
    GameHarness.waitFor("play", 2000, () -> GameCanvas.gameState == 2);
  }

  static void use()
  {
    // Resets health to 100, which the invulnerability check at the end relies on.
    GameCore.instance.hitPoints = 100;
    GameHarness.tap(GameHarness.USE);
    GameHarness.frames(4);
  }

  @Test
  public void choiceScreenDiscsAndMagic()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    GameCore h = GameCore.instance;
    GameCore.ammo[1] = 2;
    GameCore.ammo[2] = 2;
    GameCore.counters[2] = 40;

    GameHarness.tap(Canvas.KEY_POUND);
    assertEquals(20, GameCanvas.gameState);
    GameHarness.frames(2);
    // No weapon lies left of 0, so the left slot reads -1.
    assertArrayEquals(new int[] {-1, 0, 1}, GameCore.weaponSlots);
    GameHarness.tap(GameHarness.RIGHT);
    GameHarness.tap(GameHarness.RIGHT);
    assertEquals(2, GameCore.selectedWeapon);
    assertArrayEquals("the middle slot is the selection, the sides its armed neighbours", new int[] {1, 2, 3},
        GameCore.weaponSlots);
    GameHarness.tap(GameHarness.LEFT);
    assertEquals(1, GameCore.selectedWeapon);
    GameHarness.tap(GameHarness.FIRE);
    assertEquals("fire returns to play", 2, GameCanvas.gameState);

    // the discs are thrown
    use();
    assertEquals(1, GameCore.ammo[1]);
    assertEquals(1, count(37));
    choose(0);
    use();
    assertEquals(1, count(36));
    choose(2);
    use();
    assertEquals(1, count(38));
    assertEquals("discs cost no notes", 40, GameCore.counters[2]);

    // big jump: stronger jumps for a while
    choose(3);
    use();
    assertTrue(h.highJumpTimer > 250);
    GameHarness.press(GameHarness.UP);
    GameHarness.frames(2);
    GameHarness.release(GameHarness.UP);
    assertEquals(3, h.state);
    // 1000 * 100 / 187 is 534 in integer division.
    assertEquals(1000 * 100 / 187, Math.abs(h.velX));
    GameHarness.waitFor("the landing", 4000, () -> h.state == 0);

    // victory song: a piercing shot
    choose(4);
    use();
    GameHarness.waitFor("the song", 2000, () -> count(40) == 1);
    assertEquals(40 - 3 - 3, GameCore.counters[2]);

    // sword power-up: a grunt of 120 takes 101 from one stroke
    choose(5);
    use();
    assertTrue(h.swordBoostTimer > 100);
    Enemy grunt = GameHarness.enemy(10);
    GameHarness.putHero(grunt.x - 1500, grunt.y);
    h.direction = 1;
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the stroke", 2000, () -> grunt.health < 120);
    // One boosted stroke leaves 120 - 101 = 19.
    assertEquals(120 - 101, grunt.health);

    // enchanting song: ordinary enemies stand frozen
    choose(6);
    use();
    assertTrue(h.freezeTimer > 200);
    // Three frames let the freeze take hold before the position is recorded.
    GameHarness.frames(3);
    int gx = grunt.x;
    GameHarness.frames(20);
    assertEquals(gx, grunt.x);
    assertEquals(0, grunt.velX);

    // hard disco: a spark at each nearby thing
    choose(7);
    use();
    assertTrue(count(41) >= 1);

    // invulnerability
    choose(8);
    use();
    assertTrue(h.flashTimer > 250);
    h.takeDamage(50);
    assertEquals(100, h.hitPoints);
    // 40 - 3 - 3 - 3 - 6 - 6 - 10 leaves 9 notes.
    assertEquals("3 + 3 + 6 + 6 + 10 notes paid", 40 - 3 - 3 - 3 - 6 - 6 - 10, GameCore.counters[2]);
    GameHarness.assertNoFaults();
  }
}
