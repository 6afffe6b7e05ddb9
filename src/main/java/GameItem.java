/*
 * Map objects of the kinds 15 to 32 handled here, which the player can pick up, set off or stand
 * inside; the kind is kept in the inherited type field. The constructor places and sizes each kind
 * relative to the map cell at (x, y). update advances age and, for kind 15, a countdown that runs
 * while the player is close. draw renders the kind's picture from the shared images table, and
 * onCollide applies the kind's effect when the touching body has type 1. The effects change shared
 * static state in GameCore and GameCanvas, and most kinds unregister themselves through
 * EntityManager.removeMovingLogic after one contact.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameItem extends GameObject implements Entity {
   /**
    * Counted up by update from a random start; draw passes it to wobble, so items created together
    * bob out of step.
    */
   public int age;
   /**
    * Per-kind state: for kind 15 the countdown, which is -1 while the player is away; for kind 22
    * the offset into images from index 7 that picks the picture.
    */
   public int frame;
   /**
    * Shared picture table indexed directly in draw; its 31 slots cover indices 0 to 30, and 30 is
    * the highest index used.
    */
   public static Image[] images = new Image[31];

   /**
    * x and y are world coordinates, the same units as the centres compared with GameCore.instance;
    * most kinds add half a cell so the centre sits mid-cell, e.g. with mapTileWidth 16 the centre
    * moves 16*100/2 = 800 units right.
    */
   public GameItem(int x, int y, int kind) {
      // Random start so the wobble phase differs between items.
      this.age = GameCanvas.randomInt(10);
      this.type = (byte)kind;
      this.setCenter(x, y);
      switch (kind) {
         case 15:
            // Centred across the cell and raised by its own 160-unit vertical extent, so its lower
            // edge lines up with the cell's bottom.
            this.setCenter(x + GameCanvas.mapTileWidth * 100 / 2, y + GameCanvas.mapTileHeight * 100 - 160);
            this.setExtents(374, 160);
            break;
         case 16:
            this.setCenter(x + GameCanvas.mapTileWidth * 100 / 2, y + GameCanvas.mapTileHeight * 100 / 2);
            this.setExtents(802, 802);
            break;
         case 17:
            this.setCenter(x + GameCanvas.mapTileWidth * 100 / 2, y + GameCanvas.mapTileHeight * 100 / 2);
            // Extents of half a cell make kind 17 cover exactly its own cell.
            this.setExtents(GameCanvas.mapTileWidth * 100 / 2, GameCanvas.mapTileHeight * 100 / 2);
            break;
         case 18:
         case 19:
         case 20:
         case 21:
         case 23:
         case 24:
         case 25:
         case 26:
         case 28:
         default:
            break;
         case 22:
            // Chosen once here and never changed, so each kind 22 item keeps one picture for its
            // lifetime.
            this.frame = GameCanvas.randomInt(7);
            this.setCenter(x + GameCanvas.mapTileWidth * 100 / 2, y + GameCanvas.mapTileHeight * 100 / 2);
            break;
         case 27:
            this.setCenter(x + GameCanvas.mapTileWidth * 100 / 2, y + GameCanvas.mapTileHeight * 100 / 2);
            break;
         case 29:
            // Centred on the cell's right edge, 1604 units above its bottom; with vertical extent
            // 1069 the box ends 535 units above the cell bottom and reaches 2673 units above it.
            this.setCenter(x + GameCanvas.mapTileWidth * 100, y + GameCanvas.mapTileHeight * 100 - 1604);
            this.setExtents(427, 1069);
            break;
         case 30:
         case 31:
         case 32:
            // Kinds 30 to 32 keep the unshifted centre (x, y) set above.
            this.setExtents(534, 534);
      }
   }

   /**
    * Only kind 15 does more than advance age, using the per-axis distance between
    * GameCore.instance and this item's centre.
    */
   public final void update() {
      ++this.age;
      dispatchCollisions();
      int dx = EntityManager.absDiff(GameCore.instance.x, this.centerX());
      int dy = EntityManager.absDiff(GameCore.instance.y, this.centerY());

      switch(this.type) {
         case 15:
            // counts down while the player is near, then explodes
            if (dx < 2834 && dy < 2941) {
               // frame is 0 after construction or -1 after the player leaves, so the blast fires
               // on the 31st or 32nd near update in a row; stepping out of range starts the count
               // over.
               ++this.frame;
               if (this.frame > 30) {
                  EntityManager.removeMovingLogic(this);
                  // A positive counters[0] takes the hit instead of the player; the decrement
                  // below runs either way, so the counter can go negative.
                  if (GameCore.counters[0] <= 0) {
                     GameCore.instance.takeDamage(30);
                  }

                  --GameCore.counters[0];

                  // Debris scatter: for r from randomInt(6000), x shifts by 100*(3000-r)/187,
                  // which is 1604 units at r = 0, and y rises by up to 100*2000/187 = 1069 units.
                  GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 1);
                  GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 2);
                  GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 3);
                  GameCanvas.addEffect(1, this.centerX(), this.centerY(), 0);
                  GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 1);
                  GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 2);

                  return;
               }
            }
            else {
               // Leaving the range sets -1, which both restarts the countdown and hides the
               // blinking light in draw.
               this.frame = -1;
            }
      }
   }

   /**
    * Kinds 15 and 16 are drawn without wobble, kinds with no case (17, 28, 29 and others) draw
    * nothing, and every other kind is drawn centred and shifted by wobble(age) pixels.
    */
   public final void draw() {
      int blink;
      switch(this.type) {
         case 15:
            // The image is centred on the item; the 100 divisor turns world units into
            // screen pixels.
            GameCanvas.currentGraphics.drawImage(images[6], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100, Graphics.HCENTER | Graphics.VCENTER);
            // The light blinks faster as the countdown rises: every 7th frame below 10, every 4th
            // below 20, every 2nd below 30; frame 0 lights it at once and frame 30 never does.
            if (this.frame >= 0) {
               blink = 0;
               if (this.frame < 10) {
                  if (this.frame % 7 == 0) {
                     blink = 1;
                  }
               }
               else if (this.frame < 20) {
                  if (this.frame % 4 == 0) {
                     blink = 1;
                  }
               }
               else if (this.frame < 30 && this.frame % 2 == 0) {
                  blink = 1;
               }

               if (blink == 1) {
                  GameCanvas.currentGraphics.setColor(255, 0, 0);
                  // A 3x3 red dot whose top-left corner is 2 pixels left of and 5 pixels above the
                  // item's screen centre.
                  GameCanvas.currentGraphics.fillRect(this.centerX() / 100 - GameCanvas.cameraX / 100 - 2, this.centerY() / 100 - GameCanvas.cameraY / 100 - 5, 3, 3);
               }
            }
            break;
         case 16:
            // The image's bottom-left corner sits at the area's bottom-left corner.
            GameCanvas.currentGraphics.drawImage(images[14], this.centerX() / 100 - GameCanvas.cameraX / 100 - this.halfWidth() / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + this.halfHeight() / 100, Graphics.LEFT | Graphics.BOTTOM);
            break;
         case 17:
         default:
            break;
         case 18:
            GameCanvas.currentGraphics.drawImage(images[0], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 19:
            GameCanvas.currentGraphics.drawImage(images[1], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 20:
            GameCanvas.currentGraphics.drawImage(images[15], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 21:
            GameCanvas.currentGraphics.drawImage(images[3], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 22:
            GameCanvas.currentGraphics.drawImage(images[7 + this.frame], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 23:
            GameCanvas.currentGraphics.drawImage(images[16], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 24:
            GameCanvas.currentGraphics.drawImage(images[2], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 25:
            GameCanvas.currentGraphics.drawImage(images[17], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 26:
            GameCanvas.currentGraphics.drawImage(images[4], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 27:
            // Kind 27 adds the same wobble to x and to y, so it bobs diagonally.
            GameCanvas.currentGraphics.drawImage(images[5], this.centerX() / 100 - GameCanvas.cameraX / 100 + wobble(this.age), this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 30:
            GameCanvas.currentGraphics.drawImage(images[28], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 31:
            GameCanvas.currentGraphics.drawImage(images[29], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 32:
            GameCanvas.currentGraphics.drawImage(images[30], this.centerX() / 100 - GameCanvas.cameraX / 100, this.centerY() / 100 - GameCanvas.cameraY / 100 + wobble(this.age), Graphics.HCENTER | Graphics.VCENTER);
      }

   }

   /**
    * Nothing happens unless body.type is 1. Kind 15 here explodes at once for 45 damage, more than
    * the 30 of the countdown blast, under the same counters[0] rule.
    */
   public final void onCollide(Entity other, GameObject body) {
      if (body.type == 1) {
         switch(this.type) {
            case 15:
               EntityManager.removeMovingLogic(this);
               if (GameCore.counters[0] <= 0) {
                  GameCore.instance.takeDamage(45);
               }

               --GameCore.counters[0];

               GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 1);
               GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 2);
               GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 3);
               GameCanvas.addEffect(1, this.centerX(), this.centerY(), 0);
               GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 1);
               GameCanvas.addEffect(0, this.centerX() + 100 * (3000 - GameCanvas.randomInt(6000)) / 187, this.centerY() + 100 * -GameCanvas.randomInt(2000) / 187, 2);

               break;
            case 16:
               // limits the speed of a body inside this area
               if (body.type == 1) {
                  // The values are clamped, not set: velY ends in [-213, 53] and velX in [-42,
                  // 42], so a velY of -300 becomes -213 while -100 is left alone.
                  if (body.velY < -213) {
                     body.velY = -213;
                  }

                  if (body.velY > 53) {
                     body.velY = 53;
                  }

                  if (body.velX > 42) {
                     body.velX = 42;
                  }

                  if (body.velX < -42) {
                     body.velX = -42;
                     return;
                  }
               }
               break;
            case 17:
            case 28:
            default:
               return;
            case 18:
               // Kind 18 heals 40 and kind 19 heals 60; at 80 points a kind 19 pickup gives 140,
               // which is cut back to 100.
               GameCore.instance.hitPoints += 40;
               // Health pickups add 40 or 60 but never push hitPoints above 100.
               if (GameCore.instance.hitPoints > 100) {
                  GameCore.instance.hitPoints = 100;
               }

               EntityManager.removeMovingLogic(this);
               // The pickup effect is placed 267 units below centerY() - halfHeight(), near the
               // item's top, with a random horizontal offset.
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 19:
               GameCore.instance.hitPoints += 60;
               if (GameCore.instance.hitPoints > 100) {
                  GameCore.instance.hitPoints = 100;
               }

               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 20:
               // The refill to 2 happens only when counters[0] is used up or negative; a positive
               // count is left unchanged, so these pickups do not stack.
               if (GameCore.counters[0] <= 0) {
                  GameCore.counters[0] = 2;
               }

               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 21:
               // Timers are assigned rather than added, so a second pickup restarts them at 200 or
               // 300 instead of extending them.
               GameCore.instance.flashTimer = 200;
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 22:
               // Kinds 22 and 27 each add one to a GameCore counter; kinds 23 to 25 add to
               // separate ammo slots, 1 to slot 2 and 2 each to slots 1 and 0.
               ++GameCore.counters[2];
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 23:
               ++GameCore.ammo[2];
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 24:
               GameCore.ammo[1] += 2;
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 25:
               GameCore.ammo[0] += 2;
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 26:
               GameCore.instance.highJumpTimer = 300;
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 27:
               ++GameCore.counters[1];
               EntityManager.removeMovingLogic(this);
               GameCanvas.addEffect(5, this.centerX() + (500 - GameCanvas.randomInt(1000) * 100 / 187), this.centerY() - this.halfHeight() + 267, 0);
               break;
            case 29:
               // Kind 29 is not removed, so every contact sets gameState 15 and nextState 2 again.
               GameCanvas.gameState = 15;
               GameCanvas.nextState = 2;
               break;
            case 30:
            case 31:
            case 32:
               EntityManager.removeMovingLogic(this);
               // All three kinds are removed, but only kind 32 also switches gameState to 15 with
               // nextState 2, as kind 29 does.
               if (this.type == 32) {
                  GameCanvas.gameState = 15;
                  GameCanvas.nextState = 2;
               }
         }
      }

   }

   // vertical bobbing offset for a tick count
   private static int wobble(int tick) {
      // tick/8 % 2 alternates 8-tick halves of a 16-tick cycle: in the even half the offset climbs
      // -2, -2, -1, -1, 0, 0, 0, 1 as tick%8 goes 0 to 7 (-500/187 truncates to -2), and the odd
      // half runs back from 1 down to -2.
      if (tick / 8 % 2 == 0) {
         return (tick % 8 - 5) * 100 / 187;
      }

      return (8 - tick % 8 - 5) * 100 / 187;
   }
}
