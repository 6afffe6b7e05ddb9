/*
 * Draws a scrolling grid of byte tile numbers from one tileset image cut into equal tiles. The
 * constructor records each tile's pixel corner in regionX and regionY; number 1 is the top-left
 * tile and 0 marks an empty cell. A cell can also hold a negative id that takes its tile from
 * animMap, and setAnimCount must create animMap before setTile or setAnimTile accept such ids.
 * paint then visits only the cells in view at offsetX and offsetY and draws each tile's region.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {
   private int tileWidth;
   private int tileHeight;
   private int cols;
   private int rows;
   private int tileCount;
   public byte[][] tileMap;
   public Image tileImage;
   /**
    * Pixel corner of each tile in tileImage, indexed by tile number; slot 0 is left unused.
    */
   public int[] regionX;
   public int[] regionY;
   /**
    * Slot i holds the tile drawn by every cell with id -i, so changing one slot changes all of
    * those cells at once.
    */
   private int[] animMap;
   private int animMapSize;
   public boolean visible = true;
   /**
    * A negative offset scrolls the map left or up: offsetX -40 with 16-pixel tiles makes paint
    * start at column 2.
    */
   public int offsetX;
   public int offsetY;

   public TileMap(int cols, int rows, Image image, int tileWidth, int tileHeight) {
      if (image.getWidth() % tileWidth == 0 && image.getHeight() % tileHeight == 0) {
         this.cols = cols;
         this.rows = rows;
         this.tileMap = new byte[rows][cols];
         // One slot per tile in the image plus slot 0 for empty: a 64x32 image of 16x16 tiles
         // gives 4*2+1 = 9.
         this.tileCount = image.getWidth() / tileWidth * (image.getHeight() / tileHeight) + 1;
         this.setupTiles(image, tileWidth, tileHeight, true);
      } else {
         throw new IllegalArgumentException();
      }
   }

   private void setupTiles(Image image, int tileWidth, int tileHeight, boolean initial) {
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      int width = image.getWidth();
      int height = image.getHeight();
      this.tileImage = image;
      this.regionX = new int[this.tileCount];
      this.regionY = new int[this.tileCount];
      if (!initial) {
         for(this.rows = 0; this.rows < this.tileMap.length; ++this.rows) {
            int rowLength = this.tileMap[this.rows].length;

            for(this.cols = 0; this.cols < rowLength; ++this.cols) {
               this.tileMap[this.rows][this.cols] = 0;
            }
         }

         this.animMap = null;
      }

      // tile indices start at 1; 0 means an empty cell
      int index = 1;

      // Cut in row-major order: number 1 is the top-left tile, then left to right along each row
      // of tiles.
      for(int y = 0; y < height; y += tileHeight) {
         for(int x = 0; x < width; x += tileWidth) {
            this.regionX[index] = x;
            this.regionY[index] = y;
            ++index;
         }
      }

   }

   public final void paint(Graphics g) {
      if (g == null) {
         throw new NullPointerException();
      } else {
         if (this.visible) {
            // Java's remainder keeps the sign of offsetY, so offsetY -40 with 16-pixel tiles gives
            // drawY -8 and the first row is drawn partly above the top edge.
            int drawY = this.offsetY % this.tileHeight;
            // only the rows and columns that fit into a 128x160 area, plus a margin
            int lastRow;
            // Continuing that example, lastRow is 2 + 160/16 + 2 = 14, clamped to the number of
            // rows.
            if ((lastRow = -this.offsetY / this.tileHeight + 160 / this.tileHeight + 2) > this.tileMap.length) {
               lastRow = this.tileMap.length;
            }

            for(int row = -this.offsetY / this.tileHeight; row < lastRow; drawY += this.tileHeight) {
               int drawX = this.offsetX % this.tileWidth;
               int lastCol;
               // Each row is clamped against its own length.
               if ((lastCol = -this.offsetX / this.tileWidth + 128 / this.tileWidth + 2) > this.tileMap[row].length) {
                  lastCol = this.tileMap[row].length;
               }

               for(int col = -this.offsetX / this.tileWidth; col < lastCol; drawX += this.tileWidth) {
                  int tile;
                  if ((tile = this.tileMap[row][col]) != 0) {
                     if (tile < 0) {
                        // Negative cells point into animMap; the tile they name there is the one
                        // drawn, and a slot still 0 draws nothing.
                        tile = this.animMap[-tile];
                     }

                     if (tile != 0) g.drawRegion(this.tileImage, this.regionX[tile], this.regionY[tile], this.tileWidth, this.tileHeight, Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                  }

                  ++col;
               }

               ++row;
            }

         }
      }
   }

   /**
    * Makes room for the ids -1 to -count; slot 0 is never written because setAnimTile rejects it.
    * A new call replaces the array, so cells with negative ids draw nothing until their slots are
    * set again.
    */
   public final void setAnimCount(int count) {
      this.animMapSize = count + 1;
      this.animMap = new int[this.animMapSize];

      for(int i = 0; i < count; ++i) {
         this.animMap[i] = 0;
      }

   }

   /**
    * 0 always passes and clears the cell; a positive value must be a tile number in the image and
    * a negative value an id that fits in animMap. Bad coordinates throw before the grid is
    * changed.
    */
   public final void setTile(int col, int row, byte tile) {
      if (col >= 0 && col < this.cols && row >= 0 && row < this.rows) {
         if (tile > 0) {
            if (tile >= this.tileCount) {
               throw new IndexOutOfBoundsException();
            }
         } else if (tile < 0 && (this.animMap == null || -tile >= this.animMapSize)) {
            throw new IndexOutOfBoundsException();
         }

         this.tileMap[row][col] = tile;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * animTile is the negative id stored in cells, so -3 writes slot 3; tile may be 0, which blanks
    * every cell using that id.
    */
   public final void setAnimTile(int animTile, int tile) {
      if (tile >= 0 && tile < this.tileCount) {
         int index = -animTile;
         if (this.animMap != null && index > 0 && index < this.animMapSize) {
            this.animMap[index] = tile;
         } else {
            throw new IndexOutOfBoundsException();
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }
}
