import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Enemies patrol, shoot and strike; the sword wounds and kills and turns shots back. */
public class SwordAndEnemiesTest
{
  static Effect shot(int type, int side)
  {
    for (int i = 0; i < EntityManager.logicCount; i++)
    {
      GameObject o = EntityManager.logicObjects[i];
      if (o instanceof Effect && o.type == type && ((Effect) o).side == side)
        return (Effect) o;
    }
    return null;
  }

  /** Opens the pause menu, so the game thread leaves the entities alone while a test sets up. */
  static void pause()
  {
    GameHarness.tap(Canvas.KEY_STAR);
    GameHarness.waitFor("the pause menu", 2000, () -> GameCanvas.gameState == 5);
  }

  static void resume()
  {
    GameHarness.tap(Canvas.KEY_STAR);
    GameHarness.waitFor("play", 2000, () -> GameCanvas.gameState == 2);
  }

  @Test
  public void enemiesFightAndTheSwordAnswers()
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    GameCore h = GameCore.instance;
    Enemy grunt = GameHarness.enemy(8);

    // out of its reach the grunt patrols
    GameHarness.putHero(grunt.x - 9000, h.y);
    GameHarness.frames(5);
    int x0 = grunt.x;
    GameHarness.frames(10);
    assertTrue("patrols", grunt.x != x0 && Math.abs(grunt.velX) == 120);

    // close by it strikes: the health bar shrinks and the hero is immune for a moment
    GameHarness.putHero(grunt.x - 2200, h.y);
    h.direction = 1;
    GameHarness.waitFor("a strike", 5000, () -> h.hitPoints < 100);
    assertTrue("immune after a hit", h.flashTimer > 0);
    int hp = h.hitPoints;
    h.takeDamage(20);
    assertEquals(hp, h.hitPoints);

    // the sword wounds it, then kills it with an effect
    for (int i = 0; i < 20 && GameHarness.registered(grunt); i++)
    {
      h.hitPoints = 100;
      h.direction = h.x < grunt.x ? 1 : -1;
      GameHarness.tap(GameHarness.FIRE);
      GameHarness.frames(8);
    }
    assertFalse("killed and removed", GameHarness.registered(grunt));
    assertTrue(grunt.health <= 0);

    // the shooter keeps its distance and fires
    Enemy shooter = GameHarness.enemy(9);
    GameHarness.putHero(shooter.x - 4500, h.y);
    GameHarness.waitFor("a shot", 10000, () -> shot(35, 9) != null || h.hitPoints < 100);

    // a shot struck by the sword flies back as the hero's
    GameHarness.putHeroAtColumn(6);
    h.hitPoints = 100;
    h.direction = 1;
    GameHarness.frames(5);
    pause();
    Effect incoming = Effect.spawn(h.x + 3500, h.y - 2000, -1, 0, 267, (short) 1000, (short) 100, false, (byte) 9, (byte) 35);
    resume();
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.frames(8);
    assertEquals("deflected", 1, incoming.side);
    assertTrue("flies back", incoming.velX > 0);

    // a shot of the hero's hurts the enemy it meets
    Enemy target = GameHarness.enemy(10);
    GameHarness.putHero(target.x - 6000, target.y);
    GameHarness.frames(5);
    pause();
    int before = target.health;
    Effect.spawn(target.x - 1500, target.y, 1, 0, 267, (short) 106, (short) 106, false, (byte) 1, (byte) 35);
    resume();
    GameHarness.waitFor("the hit", 3000, () -> target.health < before);
    assertEquals(before - 27, target.health);
    GameHarness.assertNoFaults();
  }
}
