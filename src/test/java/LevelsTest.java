/*
 * Plays from level 1 to the ending by moving the hero onto each exit item, type 29. Levels 4, 8
 * and 12 have a boss that the sword must wound, that the HUD bar must show correctly, and that
 * must drop its items when killed. On level 12 the dropped prize starts the ending. A second test
 * paints a one-cell TileMap to check animated cells.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Exits lead through loading to the next level, bosses on 4, 8 and 12, then the ending. */
public class LevelsTest
{
  static void takeExit()
  {
    final int level = GameCanvas.level;
    GameItem exit = GameHarness.item(29);
    GameCore.instance.hitPoints = 100;
    GameHarness.putHero(exit.centerX(), GameCore.instance.y);
    // Returns only once the level number has changed, gameState has left 15, and any play state
    // (2) already has its hero.
    GameHarness.waitFor("the next level", 10000, () -> GameCanvas.level != level && GameCanvas.gameState != 15
        && (GameCanvas.gameState != 2 || GameCore.instance != null));
  }

  /** Draws the HUD while paused and counts the black (lost) pixels of the boss bar. */
  static int bossBarLost() throws Exception
  {
    // The first star tap pauses the game before drawInterface paints into a fresh 128 by 160 image
    // through currentGraphics; the second tap follows the draw.
    GameHarness.tap(Canvas.KEY_STAR);
    Image screen = Image.createImage(128, 160);
    GameCanvas.currentGraphics = screen.getGraphics();
    Method draw = GameCanvas.class.getDeclaredMethod("drawInterface");
    draw.setAccessible(true);
    draw.invoke(null);
    GameHarness.tap(Canvas.KEY_STAR);
    int[] row = new int[26];
    // Row y 4, x 0 to 25, is read, but only x 3 to 25, 23 pixels, are checked for black.
    screen.getRGB(row, 0, 26, 0, 4, 26, 1);
    int black = 0;
    for (int x = 3; x < 26; x++)
      if ((row[x] & 0xFFFFFF) == 0)
        black++;
    return black;
  }

  @Test
  public void allTwelveLevelsToTheEnding() throws Exception
  {
    GameHarness.start();
    GameHarness.newGameFromMenu();
    for (int level = 2; level <= 12; level++)
    {
      takeExit();
      assertEquals(2, GameCanvas.gameState);
      assertEquals(level, GameCanvas.level);
      assertEquals("the level entered is saved", level, GameHarness.savedValue(1));
      GameHarness.frames(3);
      if (level % 4 == 0)
      {
        Enemy boss = GameCanvas.boss;
        assertNotNull("a boss on level " + level, boss);
        // Boss types follow level / 4 + 1: 2, 3 and 4 on levels 4, 8 and 12.
        assertEquals(level / 4 + 1, boss.type);
        assertEquals(boss.health, GameCanvas.maxHealth);
        GameCore h = GameCore.instance;
        for (int i = 0; i < 20 && boss.health == GameCanvas.maxHealth; i++)
        {
          h.hitPoints = 100;
          GameHarness.putHero(boss.x - 1500, boss.y);
          h.direction = 1;
          GameHarness.tap(GameHarness.FIRE);
          GameHarness.frames(8);
        }
        assertTrue("the sword wounds the boss", boss.health < GameCanvas.maxHealth);
        int health = boss.health;
        // Integer maths: with max 100 and health 90, 1 + 22 * 10 / 100 is 1 + 2, so 3 black
        // pixels.
        assertEquals("the boss bar shows its health", 1 + 22 * (GameCanvas.maxHealth - health) / GameCanvas.maxHealth,
            bossBarLost());
        GameHarness.frames(2);
        int x = boss.x;
        int y = boss.y;
        boss.takeDamage(boss.health);
        assertFalse(GameHarness.registered(boss));
        assertNotNull("drops a key", GameHarness.item(27));
        assertNotNull("drops notes", GameHarness.item(22));
        // The prize is item 30, 31 or 32 for levels 4, 8 and 12.
        GameItem prize = GameHarness.item(29 + level / 4);
        assertNotNull("drops its own item", prize);
        if (level == 12)
        {
          GameHarness.putHero(prize.centerX(), prize.centerY());
          GameHarness.waitFor("the ending", 5000, () -> GameCanvas.gameState == 18);
        }
      }
    }
    GameHarness.frames(40);
    assertTrue("the ending text scrolls", GameMIDlet.game.scrollOffset > 0);
    GameHarness.tap(GameHarness.FIRE);
    GameHarness.waitFor("the main menu", 5000, () -> GameCanvas.gameState == 3);
    GameHarness.assertNoFaults();
  }

  @Test
  public void anAnimatedCellWithoutAFrameYetIsEmpty()
  {
    GameHarness.start();
    Image red = Image.createImage(16, 16);
    Graphics g = red.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, 16, 16);
    TileMap map = new TileMap(1, 1, Image.createImage(red), 16, 16);
    map.setAnimCount(1);
    map.setTile(0, 0, (byte) -1);
    Image screen = Image.createImage(16, 16);
    int[] pixel = new int[1];
    map.paint(screen.getGraphics());
    screen.getRGB(pixel, 0, 1, 8, 8, 1, 1);
    // A new mutable image is white, so a white pixel means cell -1 drew nothing before its
    // animation frame was set.
    assertEquals("nothing drawn", 0xFFFFFF, pixel[0] & 0xFFFFFF);
    map.setAnimTile(-1, 1);
    map.paint(screen.getGraphics());
    screen.getRGB(pixel, 0, 1, 8, 8, 1, 1);
    assertEquals("its frame drawn", 0xFF0000, pixel[0] & 0xFFFFFF);
  }
}
