import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pack reader every resource comes through, and the word wrapping of the text panels. */
public class PackAndTextTest
{
  @BeforeClass
  public static void fontsLoadedByTheGame()
  {
    // Starting the game loads the fonts that TextRenderer uses.
    GameHarness.start();
  }

  @Test
  public void packEntriesAreReadInOrderOrByIndex()
  {
    // Opened with key 89. The pack has one offset per entry, 13 in all.
    PackReader.open("/res/128x160/interface.pak", (byte) 89, PackAndTextTest.class);
    assertEquals(13, PackReader.offs.length);
    byte[][] entries = new byte[13][];
    for (int i = 0; i < 13; i++)
      entries[i] = PackReader.readNextEntry();
    PackReader.close();
    // A PNG file's second byte is 'P'.
    assertEquals("the key turns the bytes back into a PNG", 'P', entries[10][1]);
    // Loading by index must match reading in order, both for a later entry and for the first.
    assertArrayEquals(entries[10], PackReader.loadEntry(10, "/res/128x160/interface.pak", (byte) 89, PackAndTextTest.class));
    assertArrayEquals(entries[0], PackReader.loadEntry(0, "/res/128x160/interface.pak", (byte) 89, PackAndTextTest.class));
    // A missing pack returns null rather than throwing.
    assertNull("a missing pack gives nothing", PackReader.loadEntry(0, "/res/none.pak", (byte) 89, PackAndTextTest.class));
  }

  /**
   * The timeout catches a wrap loop that never advances, such as one with a width under one glyph.
   */
  @Test(timeout = 10000)
  public void wrappingBreaksAtSpacesNewlinesOrCutsLongWords()
  {
    TextRenderer.selectFont(0);
    // The widths below are built from this glyph width and the space width.
    int glyph = TextRenderer.glyphRegions[0][2];
    int space = TextRenderer.spaceWidths[0];
    assertEquals(0, TextRenderer.countLines("", 88));
    assertEquals(1, TextRenderer.countLines("Меч", 88));
    // two words wider than the line together go on two lines
    assertEquals(2, TextRenderer.countLines("abcd efgh", 8 * glyph + space - 1));
    assertEquals(1, TextRenderer.countLines("abcd efgh", 8 * glyph + space));
    // a newline always breaks, and two make an empty line
    assertEquals(2, TextRenderer.countLines("a\nb", 88));
    assertEquals(3, TextRenderer.countLines("a\n\nb", 88));
    // a word longer than the line is cut where it overflows
    assertEquals(4, TextRenderer.countLines("aaaaaaaaaaaaaaaaaaaa", 6 * glyph));
    assertEquals("a line narrower than one glyph still takes a glyph", 2, TextRenderer.countLines("ab", glyph - 1));
  }
}
