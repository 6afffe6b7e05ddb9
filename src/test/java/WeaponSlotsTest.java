import static org.junit.Assert.*;

import org.junit.Test;

/** The choice screen's three slots: the selection in the middle, its armed neighbours beside it. */
public class WeaponSlotsTest
{
  static int[] slots(int notes, int selected, int... discs)
  {
    for (int i = 0; i < 3; i++)
      GameCore.ammo[i] = discs[i];
    GameCore.counters[2] = notes;
    GameCore.selectedWeapon = selected;
    GameCore.refreshWeaponSlots();
    return GameCore.weaponSlots.clone();
  }

  @Test
  public void slotsFollowTheArmedWeapons()
  {
    // notes 9 arm weapons 3 to 5 (3 each) and 6, 7 (1 each), not 8 (costs 10)
    assertArrayEquals(new int[] {3, 4, 5}, slots(9, 4, 2, 0, 0));
    assertEquals(3, GameCore.ammo[3]);
    assertEquals(1, GameCore.ammo[7]);
    assertEquals(0, GameCore.ammo[8]);

    // an empty selection falls back to the nearest lower armed weapon
    assertArrayEquals(new int[] {-1, 0, 3}, slots(9, 1, 2, 0, 0));
    assertEquals(0, GameCore.selectedWeapon);

    // or, with none below, to the nearest higher one
    assertArrayEquals(new int[] {-1, 2, 3}, slots(9, 0, 0, 0, 1));
    assertEquals(2, GameCore.selectedWeapon);

    // magic that costs more than the notes is skipped: 10 notes arm the invulnerability
    assertArrayEquals(new int[] {7, 8, -1}, slots(10, 8, 0, 0, 0));

    // nothing armed, nothing shown
    assertArrayEquals(new int[] {-1, -1, -1}, slots(0, 0, 0, 0, 0));
  }
}
