/*
 * Checks main menu navigation and the sound item within one started game. The first tap only
 * reveals the menu, and the six items, indices 0 to 5, wrap both ways. FIRE on item 2 turns sound
 * off, which must hold through a game and back in the menu until a second FIRE there turns it on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The first key reveals the menu, the highlight wraps, and the sound item mutes for good. */
public class MainMenuTest
{
  @Test
  public void revealWrapAndSoundToggle()
  {
    GameHarness.start();
    GameHarness.tap(GameHarness.DOWN);
    assertEquals("the first key only reveals the menu", 0, GameHarness.menuIndex());
    assertTrue((Boolean) GameHarness.get(GameCanvas.class, "introShown"));

    GameHarness.tap(GameHarness.UP);
    assertEquals("up from the first item wraps to the last", 5, GameHarness.menuIndex());
    GameHarness.tap(GameHarness.DOWN);
    assertEquals("down from the last item wraps to the first", 0, GameHarness.menuIndex());
    GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.DOWN);
    assertEquals(2, GameHarness.menuIndex());

    GameHarness.tap(GameHarness.FIRE);
    assertFalse(GameMIDlet.game.soundOn);
    // soundMenuItems is indexed 0 when sound is on and 1 when it is off.
    assertEquals("Звук выкл.", MenuText.soundMenuItems[GameMIDlet.game.soundOn ? 0 : 1]);
    assertFalse("the music stops", GameHarness.musicPlaying());

    // off stays off in the game and back in the menu
    GameHarness.newGameFromMenu();
    GameHarness.frames(10);
    assertFalse(GameHarness.musicPlaying());
    GameHarness.quitToMenu();
    assertFalse(GameHarness.musicPlaying());

    GameHarness.revealMenu();
    while (GameHarness.menuIndex() != 2)
      GameHarness.tap(GameHarness.DOWN);
    GameHarness.tap(GameHarness.FIRE);
    assertTrue(GameMIDlet.game.soundOn);
    assertTrue("turned on, the music starts again", GameHarness.musicPlaying());
    GameHarness.assertNoFaults();
  }
}
