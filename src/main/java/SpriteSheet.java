/*
 * Draws animated pictures cut from one image. The constructor loads a table of source rectangles
 * (regions), then builds parts, each a list of regions with byte offsets plus an origin and a
 * computed extent; loadFrames must then be called once per animation row, up to frameCount times,
 * to fill frames with (part, duration) pairs before draw is used. draw picks the part for a row
 * and frame element and draws each of its regions, shifted by the anchor and flipped by facing, or
 * hands off to rightSheet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Sprite-sheet renderer: frame-tab driven animation. */
public final class SpriteSheet
{

  public Image image;

  private int[] regionX;

  private int[] regionY;

  private int[] regionW;

  private int[] regionH;

  /**
   * Read as a signed byte, so at most 127 parts.
   */
  private byte partCount;

  private byte[][] partIndex;

  private byte[][] offsetX;

  private byte[][] offsetY;

  private int[] extentW;

  private int[] extentH;

  private int[] originX;

  private int[] originY;

  public int[][] frames;

  private int currentPart;

  /**
   * Starts at -1 so the first loadFrames call fills row 0.
   */
  private int frameCounter;

  public SpriteSheet rightSheet;

  public int direction;

  public SpriteSheet(byte[] strip, byte[] tab, byte[] info, int frameCount,
      boolean smallParts)
  {
    this.frameCounter = -1;
    // An empty strip leaves image null.
    if (0 != strip.length)
      image = Image.createImage(strip, 0, strip.length);
    // Regions must load before the info loop below, which reads regionW and regionH.
    if (smallParts)
      loadSmallParts(tab);
    else
      loadLargeParts(tab);
    int i = 0;
    this.partCount = info[i++];
    this.extentW = new int[partCount];
    this.extentH = new int[partCount];
    this.originX = new int[partCount];
    this.originY = new int[partCount];
    this.partIndex = new byte[partCount][];
    this.offsetX = new byte[partCount][];
    this.offsetY = new byte[partCount][];
    for (int q = 0; q < partCount; q++)
    {
      // Per part: an unsigned region count, signed origin x and y, then one signed (region id,
      // offset x, offset y) triple per region.
      int fc = info[i++] & 0xFF;
      this.originX[q] = info[i++];
      this.originY[q] = info[i++];
      this.partIndex[q] = new byte[fc];
      this.offsetX[q] = new byte[fc];
      this.offsetY[q] = new byte[fc];
      this.extentW[q] = 0;
      this.extentH[q] = 0;
      for (int f = 0; f < fc; f++)
      {
        this.partIndex[q][f] = info[i++];
        this.offsetX[q][f] = info[i++];
        this.offsetY[q][f] = info[i++];
        // Extents are the furthest right and bottom edges measured from 0: offsets 0 and 10 with
        // widths 20 and 16 give extentW 26.
        if (this.offsetX[q][f] + this.regionW[this.partIndex[q][f]] > this.extentW[q])
          this.extentW[q] = this.offsetX[q][f]
              + this.regionW[this.partIndex[q][f]];
        if (this.offsetY[q][f] + this.regionH[this.partIndex[q][f]] > this.extentH[q])
          this.extentH[q] = this.offsetY[q][f]
              + this.regionH[this.partIndex[q][f]];
      }
    }
    this.frames = new int[frameCount][];
    this.currentPart = 0;
    this.direction = 1;
  }

  public final void loadFrames(byte[] tab)
  {
    this.frameCounter++;
    int fc = tab[0] & 0xFF;
    this.frames[this.frameCounter] = new int[fc * 2];
    for (int i = 0; i < fc; i++)
    {
      // Each 4-byte record holds a low-byte-first 16-bit part index and a 16-bit duration divided
      // by 62 into clocks: bytes 0xF8, 0x01 give 504, so 8 clocks.
      this.frames[this.frameCounter][i * 2] = (tab[i * 4 + 1] & 0xFF)
          + ((tab[i * 4 + 2] & 0xFF) << 8);
      this.frames[this.frameCounter][i * 2 + 1] = ((tab[i * 4 + 3] & 0xFF) + ((tab[i * 4 + 4] & 0xFF) << 8)) / 62;
    }
  }

  /**
   * A positive facing (right) hands drawing to rightSheet, which is drawn mirrored.
   */
  public final void draw(int xPos, int yPos, int animationState, int facing, int animationElement,
      int anchor)
  {
    if (facing > 0 && this.rightSheet != null)
    {
      // Passing facing 0 makes the right-hand sheet draw mirrored.
      this.rightSheet.draw(xPos, yPos, animationState, 0, animationElement, anchor);
      return;
    }
    int paddingX = 0;
    int paddingY = 0;
    // Anchor 0, like TOP and LEFT, pads by half of part 0's extent, cancelling the minus half
    // extent below so part 0's box starts at (xPos, yPos) plus origin; BOTTOM and RIGHT shift the
    // other way, and centre anchors add nothing.
    if (anchor == 0)
    {
      paddingX = this.extentW[0] / 2;
      paddingY = this.extentH[0] / 2;
    }
    else
    {
      if ((anchor & Graphics.BOTTOM) != 0)
        paddingY = -this.extentH[0] / 2;
      else if ((anchor & Graphics.TOP) != 0)
        paddingY = this.extentH[0] / 2;
      if ((anchor & Graphics.LEFT) != 0)
        paddingX = this.extentW[0] / 2;
      else if ((anchor & Graphics.RIGHT) != 0)
        paddingX = -this.extentW[0] / 2;
    }
    // animationElement picks the pair in the row, and << 1 reads its part index.
    this.currentPart = this.frames[animationState][animationElement << 1];
    for (int index = 0; index < this.partIndex[this.currentPart].length; index++)
    {
      drawPart(
          image,
          xPos
              + this.offsetX[this.currentPart][index]
              + this.originX[this.currentPart] + paddingX
              - this.extentW[this.currentPart] / 2,
          yPos
              + this.offsetY[this.currentPart][index]
              + this.originY[this.currentPart] + paddingY
              - this.extentH[this.currentPart] / 2,
          this.regionX[this.partIndex[this.currentPart][index]],
          this.regionY[this.partIndex[this.currentPart][index]],
          this.regionW[this.partIndex[this.currentPart][index]],
          this.regionH[this.partIndex[this.currentPart][index]],
          facing);
    }
  }

  private static void drawPart(Image i, int xDst, int yDst, int xSrc, int ySrc,
      int width, int height, int facing)
  {
    try
    {
      // A negative value draws the part unflipped; zero or more draws it mirrored.
      if (facing < 0)
      {
        GameCanvas.currentGraphics.drawRegion(i, xSrc, ySrc, width, height, Sprite.TRANS_NONE,
            xDst, yDst, Graphics.TOP | Graphics.LEFT);
        return;
      }
      if (facing >= 0)
      {
        GameCanvas.currentGraphics.drawRegion(i, xSrc, ySrc, width, height, Sprite.TRANS_MIRROR,
            xDst, yDst, Graphics.TOP | Graphics.LEFT);
      }
      return;
    }
    catch (Exception e)
    {
      // A failed draw is printed, not thrown, so the remaining regions still draw.
      System.out.println("Error drawComplexPicture: " + e);
    }
  }

  private final void loadSmallParts(byte[] regionData)
  {
    // Count is byte 0 as a signed value; 5-byte records follow of region id then unsigned x, y,
    // width and height, each stored at its id, so ids must be below count.
    int count = regionData[0];
    this.regionX = new int[count];
    this.regionY = new int[count];
    this.regionW = new int[count];
    this.regionH = new int[count];
    for (int i = 0; i < count * 5; i += 5)
    {
      int id = regionData[i + 1];
      this.regionX[id] = 255 & regionData[i + 1 + 1];
      this.regionY[id] = 255 & regionData[i + 2 + 1];
      this.regionW[id] = 255 & regionData[i + 3 + 1];

      this.regionH[id] = 255 & regionData[i + 4 + 1];

    }
  }

  private final void loadLargeParts(byte[] regionData)
  {
    // Count is read from byte 1 alone; 10-byte records from byte 2 hold five high-byte-first
    // 16-bit values (id, x, y, width, height), so bytes 0x01, 0x2C give 300.
    int count = regionData[1];
    this.regionX = new int[count];
    this.regionY = new int[count];
    this.regionW = new int[count];
    this.regionH = new int[count];
    for (int i = 0; i < count * 10; i += 10)
    {
      int id = 65535 & ((255 & regionData[i + 2]) << 8 | 255 & regionData[i + 1 + 2]);
      this.regionX[id] = 65535 & ((255 & regionData[i + 2 + 2]) << 8 | 255 & regionData[i + 3 + 2]);
      this.regionY[id] = 65535 & ((255 & regionData[i + 4 + 2]) << 8 | 255 & regionData[i + 5 + 2]);
      this.regionW[id] = 65535 & ((255 & regionData[i + 6 + 2]) << 8 | 255 & regionData[i + 7 + 2]);
      this.regionH[id] = 65535 & ((255 & regionData[i + 8 + 2]) << 8 | 255 & regionData[i + 9 + 2]);
    }
  }
}
