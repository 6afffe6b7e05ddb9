import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* Bitmap font renderer: each font is a single image with a region and offsets per glyph.
*/

public final class TextRenderer
{
	// Holds up to three loaded fonts
	public static Image[] images = new Image[3];
	public static byte[][] metrics = new byte[3][];
	public static short[][] glyphRegions = new short[3][];
	public static int[] spaceWidths = new int[3];
	public static int[] ascents = new int[3];
	public static int[] lineHeights = new int[3];
	public static String[] glyphMaps = new String[3];
	public static int[] charCounts = new int[3];
	public static int currentFont = 0;
	
	private static int tracking = 0;
	private static int lineOffset = 0;	

	public static int[] trackings = new int[3];
	public static int[] lineOffsets = new int[3];	
	
	// Clipping area
	public static int clipX = 0, clipY = 0, clipWidth = 0, clipHeight = 0;
	public static Graphics graphics;
	public static byte tabSpaces = 4;

	public static void loadFont(byte[] pMap, short[] pGlyphs, byte[] pMetrics, Image i, int pFont)
	{
		// Load a font, where the char map maps characters to regions in a single image,
		// with metrics for each region.
		
		images[pFont] = i;
		parseHeader(pMap, pFont);

		// Byte 0 holds the ascent and byte 1 the line height; per-glyph offset pairs follow, so
		// glyph n uses bytes 2n+2 and 2n+3.
		ascents[pFont] = pMetrics[0] & 0xFF;
		lineHeights[pFont] = pMetrics[1] & 0xFF;

		// Four shorts per glyph: x, y, width and height inside the font image.
		glyphRegions[pFont] = pGlyphs;
		metrics[pFont] = pMetrics;
	}
	
	private static char decodeChar(byte c)
	{
		// Bytes 0x80..0xFF map to U+0410 onward by subtracting 64432; the listed bytes are moved
		// elsewhere.
		if (c < 0)
		{
			// Windows-1251 bytes mapped to Unicode; these three lie outside the regular Cyrillic block
			if (c == -71) return (char) (c + 7437 - 64432);
			if (c == -72) return (char) (c + 73 - 64432);
			if (c == -88) return (char) (c + 9 - 64432);
			return (char) (c - 64432);
		}
		else
			return (char) c; // normal ASCII
	}
	
	/**
	 * The header is the glyph characters up to '\r', then one skipped byte, then the space width
	 * as decimal ASCII digits up to '\r'. For example "12\r" gives 12.
	 */
	private static void parseHeader(byte[] data, int pFont)
	{
		int i = 0;
		StringBuffer sb = new StringBuffer();
		
		// Get all the glyphs into a string
		while (data[i] != '\r') sb.append(decodeChar(data[i++]));
		glyphMaps[pFont] = new String(sb);
		charCounts[pFont] = glyphMaps[pFont].length();
		// Skips the '\r' and the byte after it, which is taken to be '\n'.
		i++;
		spaceWidths[pFont] = 0;
		i++;
		while (data[i] != '\r') spaceWidths[pFont] = spaceWidths[pFont] * 10 + (data[i++] - 48);	
	}
	
	public static void selectFont(int pFont)
	{
		currentFont = pFont;
		tracking = trackings[pFont];
		lineOffset = lineOffsets[pFont];
	}

	public static void setTracking(int pTracking)
	{
		tracking = pTracking;
	}


	public static int getLineHeight()
	{
		return lineHeights[currentFont] + lineOffset;
	}

	public static void setGraphics(Graphics g)
	{
		graphics = g;
	}	

	private static int getCharWidth(char c)
	{
		if (c == ' ') return spaceWidths[currentFont];
		if (c == '\t') return tabSpaces * spaceWidths[currentFont];

		int p = indexOfChar(c) * 4;
		return glyphRegions[currentFont][p + 2]; // width at offset
	}

	private static int getStringWidth(String s)
	{
		int w = 0;
		
		for (int i = 0; i < s.length(); i++)
		{
			w += getCharWidth(s.charAt(i)) + tracking;
		}
		
		return w;
	}

	/**
	 * Characters not in the map fall back to glyph 0 rather than failing.
	 */
	private static int indexOfChar(int c)
	{
		int i = glyphMaps[currentFont].indexOf(c);
		if (i < 0) return 0;
		return i;
	}


	public static void drawString(String s, int px, int py, int flags)
	{
		// Draw a string. Supported justification: HCENTER, RIGHT, VCENTER and BOTTOM

		int x = px, y = py;
		// Center takes priority over right, and vcenter over bottom.
		if ((flags & Graphics.HCENTER) != 0) x -= getStringWidth(s) / 2;
		else if ((flags & Graphics.RIGHT) != 0) x -= getStringWidth(s);

		if ((flags & Graphics.VCENTER) != 0) y -= getLineHeight() / 2;
		else if ((flags & Graphics.BOTTOM) != 0) y -= getLineHeight();
		
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c != ' ' && c != '\t')
			{
				int index = indexOfChar(s.charAt(i));
				int p = index * 4, p2 = index * 2;
				
				// The metric offsets shift each glyph from the pen position.
				graphics.drawRegion(images[currentFont], glyphRegions[currentFont][p], glyphRegions[currentFont][p + 1], glyphRegions[currentFont][p + 2], glyphRegions[currentFont][p + 3], Sprite.TRANS_NONE, x + metrics[currentFont][p2 + 2], y + metrics[currentFont][p2 + 3], Graphics.TOP | Graphics.LEFT);
				x += glyphRegions[currentFont][p + 2] + tracking;
			}
			else
			{
				// Move forward on spaces
				if (c == ' ') x += spaceWidths[currentFont] + tracking;
				else if (c == '\t') x += tabSpaces * spaceWidths[currentFont] + tracking;
			}
		}
	}

	public static int countLines(String s, int pWidth)
	{
		// Uses splitLine to perform the actual word-wrap logic
		int l = 0;
		String[] a = new String[2];

		a[1] = s;
		// An empty string counts as 0 lines.
		while (a[1].length() != 0)
		{
			splitLine(a, pWidth);
			l++;
		}
		return l;
	}
	
	private static void splitLine(String[] pLines, int pWidth)
	{
		// Splits a full line of text into a line-depth piece
		int w = 0, sp = 0, b = 0, i, nl = 0;
		
		// Trim leading spaces
		for (i = 0; i < pLines[1].length(); i++)
		{
			if (pLines[1].charAt(i) != ' ') break;
		}
		pLines[1] = pLines[1].substring(i);
		
		// See how much we can jam on this line
		for (i = 0; i < pLines[1].length(); i++)
		{
			char ps = pLines[1].charAt(i);
			// b keeps the last space seen; a space at index 0 cannot be a break point, because the
			// leading spaces were trimmed.
			if (ps == ' ') b = i;
			if (ps == '\n')
			{
				b = i; nl = 1;
				break;
			}
			if (ps != ' ') w += (glyphRegions[currentFont][indexOfChar(pLines[1].charAt(i)) * 4 + 2]) + tracking;
			else w += spaceWidths[currentFont] + tracking;
			// i stops on the first character that overflows, so a forced cut leaves that character
			// for the next line.
			if (w > pWidth) break;
		}

		// Did we run out of chars?
		if (i >= pLines[1].length())
		{
			pLines[0] = pLines[1];
			pLines[1] = "";
			return;
		}

		// If there was never a space, just force cut where we are
		if (b == 0 && nl == 0)
		{
			// At least one character is taken each time, even when the first glyph alone is wider
			// than pWidth.
			if (i == 0) i = 1;
			pLines[0] = pLines[1].substring(0, i);
			pLines[1] = pLines[1].substring(i);
		}
		else
		{
			// Cut to where we find a space
			pLines[0] = pLines[1].substring(0, b);
			// Drops the space or newline at the break.
			pLines[1] = pLines[1].substring(b + 1);
		}
	}
	
	public static void setClip(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}	

	public static void drawWrapped(String t, int y, int flags, boolean pClipToBottom)
	{
		// Draw wrapped text within the area set with setClip.
		int x = clipX, ya = clipY + y, ys = clipY + clipHeight;
		String[] a = new String[2];
		
		a[0] = "";
		a[1] = t;
		
		if ((flags & Graphics.HCENTER) != 0) x += clipWidth / 2;
		else if ((flags & Graphics.RIGHT) != 0) x += clipWidth;

		if (pClipToBottom)
		{
			// Only draw lines that fit completely above the bottom edge
			while ((ya + getLineHeight()) <= ys)
			{
				splitLine(a, clipWidth);
				if (ya >= clipY) drawString(a[0], x, ya, flags);
				ya += getLineHeight();
			}			
		}
		else
		{
			while (ya <= ys)
			{
				splitLine(a, clipWidth);
				// Lines that start above clipY are still drawn if any part shows, and the last
				// line may run past the bottom.
				if (ya + getLineHeight() > clipY) drawString(a[0], x, ya, flags);
				ya += getLineHeight();
			}
		}
	}
}
