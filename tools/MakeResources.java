import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources under src/main/resources/res: blank placeholder art, fonts and
 * music (flat one-colour PNG rectangles and silent MIDI), and the twelve levels. Each file has the
 * layout that the game's readers expect (PackReader, GameCanvas.loadFont, loadAssets, loadMap,
 * SpriteSheet). Run from the project folder: java tools/MakeResources.java
 */
public class MakeResources
{
  static final int KEY = 89;
  static File root;

  public static void main(String[] args) throws IOException
  {
    root = new File(args.length > 0 ? args[0] : "src/main/resources/res");
    new File(root, "128x160").mkdirs();
    fonts();
    images();
    sprites();
    tiles();
    sounds();
    levels();
  }

  // ---- packs ----

  /** A big-endian count, one big-endian length per entry, then the entries XORed with KEY. */
  static void pack(String name, List<byte[]> entries) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(entries.size());
    for (byte[] e : entries)
      out.writeInt(e.length);
    for (byte[] e : entries)
      for (byte b : e)
        out.writeByte(b ^ KEY);
    write(name, bytes.toByteArray());
  }

  static void write(String name, byte[] data) throws IOException
  {
    try (FileOutputStream f = new FileOutputStream(new File(root, name)))
    {
      f.write(data);
    }
  }

  /** A flat rectangle of one colour; fillWidth and fillHeight leave the rest transparent. */
  static byte[] png(int w, int h, int fillWidth, int fillHeight, int rgb) throws IOException
  {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < fillHeight; y++)
      for (int x = 0; x < fillWidth; x++)
        img.setRGB(x, y, 0xFF000000 | rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  static byte[] png(int w, int h, int rgb) throws IOException
  {
    return png(w, h, w, h, rgb);
  }

  // ---- fonts ----

  static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
      + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя"
      + ".,:;!?-[]#/()+%\"'";

  /** Four entries a font: glyph image, header, region table, metrics. */
  static void fonts() throws IOException
  {
    List<byte[]> entries = new ArrayList<>();
    font(entries, 5, 8, 4, 7, 0xFFFFFF, 9);
    font(entries, 6, 9, 5, 8, 0xFFE080, 10);
    pack("font.pak", entries);
  }

  static void font(List<byte[]> entries, int w, int h, int boxW, int boxH, int rgb, int lineHeight)
      throws IOException
  {
    int count = GLYPHS.length();
    entries.add(png(w, h, boxW, boxH, rgb));
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    header.write(GLYPHS.getBytes("windows-1251"));
    header.write("\r\n".getBytes("US-ASCII"));
    header.write(Integer.toString(w - 1).getBytes("US-ASCII"));
    header.write('\r');
    entries.add(header.toByteArray());
    byte[] regions = new byte[1 + count * 5];
    regions[0] = (byte) count;
    for (int i = 0; i < count; i++)
    {
      regions[1 + i * 5] = (byte) i;
      regions[1 + i * 5 + 3] = (byte) w;
      regions[1 + i * 5 + 4] = (byte) h;
    }
    entries.add(regions);
    byte[] metrics = new byte[2 + count * 2];
    metrics[0] = (byte) boxH;
    metrics[1] = (byte) lineHeight;
    entries.add(metrics);
  }

  // ---- pictures ----

  static void images() throws IOException
  {
    List<byte[]> logo = new ArrayList<>();
    logo.add(png(100, 50, 0x3060C0));
    logo.add(png(100, 50, 0xC03030));
    pack("logo.pak", logo);

    List<byte[]> menu = new ArrayList<>();
    menu.add(png(128, 160, 0x102040)); // background
    menu.add(png(100, 20, 0x806020)); // ornament below the items
    menu.add(png(100, 16, 0x304080)); // item bar; its height spaces the six items
    menu.add(png(100, 8, 0x80C0FF)); // glow, two halves
    menu.add(png(100, 20, 0x806020)); // ornament above the items
    pack("128x160/menu.pak", menu);

    List<byte[]> ui = new ArrayList<>();
    ui.add(png(56, 12, 0xC02020)); // 0 health bar
    ui.add(png(38, 24, 0x404060)); // 1 bottom left
    ui.add(png(36, 24, 0x404060)); // 2 bottom right
    ui.add(png(60, 12, 0x404060)); // 3 top right, behind the key and note counts
    ui.add(png(28, 9, 0xC08020)); // 4 boss bar
    ui.add(png(20, 20, 0x20A0A0)); // 5..7 level group icons
    ui.add(png(20, 20, 0xA020A0));
    ui.add(png(20, 20, 0xA0A020));
    ui.add(png(25, 13, 0x606060)); // 8, 9 the halves that slide apart
    ui.add(png(25, 13, 0x606060));
    ui.add(png(120, 40, 0x603090)); // 10 banner of the intro and ending
    ui.add(png(20, 10, 0x404060)); // 11
    ui.add(png(20, 10, 0x404060)); // 12
    pack("128x160/interface.pak", ui);

    List<byte[]> bonus = new ArrayList<>();
    for (int i = 0; i < 31; i++)
    {
      if (i == 14)
        bonus.add(png(16, 16, 0x2060FF)); // slowing area
      else if (i == 18 || i == 19)
        bonus.add(png(12, 6, 0xFFFF40)); // disc, two frames
      else if (i == 21)
        bonus.add(png(18, 6, 0xFF4040)); // enemy shot, three frames
      else
        bonus.add(png(10, 10, 0x20C020 + i * 0x060006));
    }
    pack("128x160/bonus.pak", bonus);
  }

  // ---- sprite sheets: one region, one part, every frame shows that part ----

  static byte[] smallRegions(int w, int h)
  {
    return new byte[] {1, 0, 0, 0, (byte) w, (byte) h};
  }

  static byte[] largeRegions(int w, int h)
  {
    return new byte[] {0, 1, 0, 0, 0, 0, 0, 0, (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h};
  }

  static final byte[] PARTS = {1, 1, 0, 0, 0, 0, 0};

  /** frameCount frames of part 0, each shown for ms milliseconds (ms / 62 ticks). */
  static byte[] frames(int frameCount, int ms)
  {
    byte[] tab = new byte[1 + frameCount * 4];
    tab[0] = (byte) frameCount;
    for (int i = 0; i < frameCount; i++)
    {
      tab[1 + i * 4 + 2] = (byte) ms;
      tab[1 + i * 4 + 3] = (byte) (ms >> 8);
    }
    return tab;
  }

  static void sheet(List<byte[]> out, byte[] picture, byte[] regions, int animations, int frameCount)
  {
    out.add(picture);
    out.add(regions);
    out.add(PARTS);
    for (int i = 0; i < animations; i++)
      out.add(frames(frameCount, 124));
  }

  static void sprites() throws IOException
  {
    int[] animationCounts = {2, 3, 3, 1, 9, 8, 2};
    int[][] sizes = {{12, 32}, {12, 32}, {12, 32}, {32, 32}, {12, 32}, {12, 12}, {4, 80}};
    int[] colours = {0xE02020, 0xE08020, 0xE020E0, 0x901010, 0x8020C0, 0x20E020, 0x909090};
    List<byte[]> enemy = new ArrayList<>();
    for (int i = 0; i < 7; i++)
    {
      byte[] regions = smallRegions(sizes[i][0], sizes[i][1]);
      sheet(enemy, png(sizes[i][0], sizes[i][1], colours[i]), regions, animationCounts[i], 4);
      sheet(enemy, new byte[0], regions, animationCounts[i], 4); // facing right, shares the picture
    }
    pack("128x160/enemy.pak", enemy);

    List<byte[]> hero = new ArrayList<>();
    sheet(hero, png(10, 32, 0x4080FF), largeRegions(10, 32), 12, 4);
    sheet(hero, new byte[0], largeRegions(10, 32), 12, 4);
    pack("128x160/hero.pak", hero);

    List<byte[]> effects = new ArrayList<>();
    sheet(effects, png(6, 6, 0xFFFFA0), smallRegions(6, 6), 9, 3);
    pack("128x160/effects.pak", effects);
  }

  // ---- tile sets: twenty 16x16 tiles in a column: solid ones, the ladder, then background ----

  static void tiles() throws IOException
  {
    tileSet("128x160/map1.pak", 16, 0x805030);
    tileSet("128x160/map2.pak", 8, 0x506080);
    tileSet("128x160/map3.pak", 8, 0x605050);
  }

  /** The game does not clear the screen, so every cell holds a tile: above the ladder, background. */
  static void tileSet(String name, int ladder, int rgb) throws IOException
  {
    BufferedImage img = new BufferedImage(16, 16 * 20, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < img.getHeight(); y++)
      for (int x = 0; x < 16; x++)
        img.setRGB(x, y, 0xFF000000 | (y / 16 + 1 < ladder ? rgb : y / 16 + 1 == ladder ? 0xE0C040 : 0x101830));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    List<byte[]> entries = new ArrayList<>();
    entries.add(out.toByteArray());
    pack(name, entries);
  }

  // ---- music: four silent standard MIDI files of one bar ----

  static void sounds() throws IOException
  {
    byte[] midi = {
      'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
      'M', 'T', 'r', 'k', 0, 0, 0, 14,
      0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,
      (byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0};
    List<byte[]> entries = new ArrayList<>();
    for (int i = 0; i < 4; i++)
      entries.add(midi);
    pack("sound.pak", entries);
  }

  // ---- levels ----

  static int cols, rows;
  static byte[][] tile, object;

  static void begin(int c, int r)
  {
    cols = c;
    rows = r;
    tile = new byte[r][c];
    object = new byte[r][c];
    for (int x = 0; x < c; x++)
    {
      tile[0][x] = 1;
      tile[r - 2][x] = 1;
      tile[r - 1][x] = 1;
    }
    for (int y = 0; y < r; y++)
    {
      tile[y][0] = 1;
      tile[y][c - 1] = 1;
    }
  }

  /** Objects stand in the row above the floor unless a row is given. */
  static void put(int col, int type)
  {
    object[rows - 3][col] = (byte) type;
  }

  static void end(String name) throws IOException
  {
    ByteArrayOutputStream grid = new ByteArrayOutputStream();
    grid.write(new byte[] {0, 30, 30, (byte) cols, (byte) rows, 20, 0});
    byte background = (byte) (name.startsWith("map1") ? 17 : 9);
    for (byte[] row : tile)
      for (byte cell : row)
        grid.write(cell == 0 ? background : cell);
    write(name + ".tlm0", grid.toByteArray());
    ByteArrayOutputStream objects = new ByteArrayOutputStream();
    objects.write(new byte[7]);
    for (byte[] row : object)
      objects.write(row);
    write(name + ".tlm1", objects.toByteArray());
  }

  static void levels() throws IOException
  {
    // Level 1: one of each thing a player meets, from left to right.
    begin(120, 12);
    put(3, 1);
    tile[7][1] = 1; // a low overhang at the left wall: room to crouch, not to stand
    tile[7][2] = 1;
    for (int y = 6; y <= 9; y++)
      tile[y][10] = 16; // ladder, its lowest cell right above the floor
    for (int x = 11; x <= 15; x++)
      tile[6][x] = 1; // the platform it leads to
    object[5][13] = 22;
    for (int kind = 18; kind <= 26; kind++)
      put(20 + (kind - 18) * 2, kind);
    put(40, 15); // mine
    put(44, 16); // slowing area
    object[7][48] = 7;
    int[] enemies = {5, 8, 9, 10, 11, 12, 13, 14};
    for (int i = 0; i < enemies.length; i++)
      put(54 + i * 6, enemies[i]);
    object[7][78] = 11;
    object[9][78] = 0;
    object[7][84] = 12;
    object[9][84] = 0;
    put(100, 27); // key
    put(104, 17); // door trigger
    put(105, 6); // door
    put(112, 29); // exit
    end("map1_1");

    String[] names = {"map1_2", "map1_3", "map1_4", "map2_1", "map2_2", "map2_3", "map2_4",
        "map3_1", "map3_2", "map3_3", "map3_4"};
    for (int i = 0; i < names.length; i++)
    {
      int level = i + 2;
      begin(40, 12);
      put(3, 1);
      if (level % 4 == 0)
        put(25, level / 4 + 1); // boss 2, 3 or 4
      else
      {
        put(18, 8);
        put(28, 9);
      }
      put(36, 29);
      end(names[i]);
    }
  }
}
