/*
 * Runs a fixed pool of 20 projectiles: initPool fills the array once, and spawn hands out the
 * first entry whose flag 1 is clear, sizing its box and giving it the requested speed along (dirX,
 * dirY) before adding it to the EntityManager's logic. Each update advances frame, lets
 * dispatchCollisions feed onCollide, then runs per-type behaviour: types 39 and 41 steer with
 * bounceOff, and 40 and 41 throw off trail effects. onCollide applies damage by side and type and
 * removes a spent projectile with a burst effect, and draw picks an image slice from type and
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Pooled projectile registered with the EntityManager as an Entity. */
public final class Effect extends GameObject implements Entity
{
  /**
   * spawn returns null when every one of these slots is in use.
   */
  public static Effect[] pool = new Effect[20];
  public byte side;
  public byte hits;
  public int frame;
  public GameUnit owner;

  public Effect()
  {
    this.type = 35;
  }

  public final void draw()
  {
    Image image = null;
    switch (this.type)
    {
      case 36:
      case 37:
      case 38:
      // Each image holds two frames side by side; leftward motion alternates them by this
      // projectile's frame, rightward by the global animTick, and positions are divided by 100 to
      // get screen pixels.
      image = GameItem.images[18];
      if (this.velX < 0)
      {
        if (this.frame % 2 == 0)
          GameCanvas.currentGraphics.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 4, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        else
          GameCanvas.currentGraphics.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 4, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      else
      {
        image = GameItem.images[19];
        if (GameCanvas.animTick % 2 == 0)
          GameCanvas.currentGraphics.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 4, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        else
          GameCanvas.currentGraphics.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 4, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      return;
      case 35:
      image = GameItem.images[21];
      // Three slices of image 21 cycle with frame: frame 7 gives 7 % 3 = 1, the middle third.
      // Types without a case in this switch draw nothing.
      switch (this.frame % 3)
      {
        case 0:
        GameCanvas.currentGraphics.drawRegion(image, 0, 0, image.getWidth() / 3, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 6, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        return;

        case 1:
        GameCanvas.currentGraphics.drawRegion(image, image.getWidth() / 3, 0, image.getWidth() / 3, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 6, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        return;

        case 2:
        GameCanvas.currentGraphics.drawRegion(image, image.getWidth() * 2 / 3, 0, image.getWidth() / 3, image.getHeight(), Sprite.TRANS_NONE, this.centerX() / 100 - GameCanvas.cameraX / 100 - image.getWidth() / 6, this.centerY() / 100 - GameCanvas.cameraY / 100 - image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      return;
    }
  }

  public final void update()
  {
    int posX;
    int posY;
    this.frame++;
    // onCollide may remove this projectile from logic here, yet the per-type code below still runs
    // for this tick.
    this.dispatchCollisions();
    switch (this.type)
    {
      case 41:
      // Type 41 lives only while its owner has flag 1, and steers toward the owner's position.
      if (!this.owner.hasFlag(1))
        EntityManager.removeLogic(this);
      this.bounceOff(this.centerX(), this.centerY(), this.owner.x, this.owner.y, 80, 110, 85);
      posX = 600 - GameCanvas.randomInt(1200);
      posY = 600 - GameCanvas.randomInt(1200);
      switch (GameCanvas.randomInt(4))
      {
        case 0:
        GameCanvas.addEffect(4, this.centerX() + posX, this.centerY() + posY, 0);
        GameCanvas.addEffect(4, this.centerX() + posX, this.centerY() + posY, 5);
        return;

        case 1:
        GameCanvas.addEffect(6, this.centerX() + posX, this.centerY() + posY, 0);
        GameCanvas.addEffect(6, this.centerX() + posX, this.centerY() + posY, 5);
        return;

        case 2:
        GameCanvas.addEffect(7, this.centerX() + posX, this.centerY() + posY, 0);
        GameCanvas.addEffect(7, this.centerX() + posX, this.centerY() + posY, 5);
        return;

        case 3:
        GameCanvas.addEffect(8, this.centerX() + posX, this.centerY() + posY, 0);
        GameCanvas.addEffect(8, this.centerX() + posX, this.centerY() + posY, 5);
        return;

      }
      return;

      case 40:
      // Every other animTick, four effects of one randomly chosen kind are added at a random
      // height on the leading edge: left when moving left, right otherwise.
      if (GameCanvas.animTick % 2 == 0)
      {
        posY = 750 - GameCanvas.randomInt(1500);
        if (this.velX < 0)
          posX = this.left;
        else
          posX = this.right;
        switch (GameCanvas.randomInt(4))
        {
          case 0:
          GameCanvas.addEffect(4, posX, this.centerY() + posY, 0);
          GameCanvas.addEffect(4, posX, this.centerY() + posY, 6);
          GameCanvas.addEffect(4, posX, this.centerY() + posY, 12);
          GameCanvas.addEffect(4, posX, this.centerY() + posY, 18);
          break;

          case 1:
          GameCanvas.addEffect(6, posX, this.centerY() + posY, 0);
          GameCanvas.addEffect(6, posX, this.centerY() + posY, 6);
          GameCanvas.addEffect(6, posX, this.centerY() + posY, 12);
          GameCanvas.addEffect(6, posX, this.centerY() + posY, 18);
          break;

          case 2:
          GameCanvas.addEffect(7, posX, this.centerY() + posY, 0);
          GameCanvas.addEffect(7, posX, this.centerY() + posY, 6);
          GameCanvas.addEffect(7, posX, this.centerY() + posY, 12);
          GameCanvas.addEffect(7, posX, this.centerY() + posY, 18);
          break;

          case 3:
          GameCanvas.addEffect(8, posX, this.centerY() + posY, 0);
          GameCanvas.addEffect(8, posX, this.centerY() + posY, 6);
          GameCanvas.addEffect(8, posX, this.centerY() + posY, 12);
          GameCanvas.addEffect(8, posX, this.centerY() + posY, 18);
          break;

        }
        return;
      }
      return;

      case 39:
      // Type 39 steers toward the hero, scaling its velocity by 104 percent when the hero is ahead
      // and 90 percent when behind, and leaves effect 2 every other frame.
      this.bounceOff(this.centerX(), this.centerY(), GameCore.instance.x, GameCore.instance.y, 78, 104, 90);
      if (this.frame % 2 == 0)
        GameCanvas.addEffect(2, this.centerX(), this.centerY(), 0);
      break;

    }
  }

  public final void onCollide(Entity e, GameObject o)
  {
    boolean dead = false;
    // Only objects with flag 512 or the hero (type 1) count, and the hero is ignored while in
    // state 7.
    if (!o.hasFlag(512) && o.type != 1)
      return;
    if (o.type == 1 && GameCore.instance.state == 7)
      return;
    // Side 1 shots hurt only the listed enemy types, whose handler is cast to Enemy; any other
    // side hurts only the hero.
    if (this.side == 1)
    {
      if (o.type != 1)
        switch (o.type)
        {
          case 14:
          case 5:
          case 8:
          case 9:
          case 4:
          case 11:
          case 3:
          case 13:
          case 2:
          case 12:
          case 10:
          dead = true;
          Enemy enemy = (Enemy) e;
          switch (this.type)
          {
            case 35:
            enemy.takeDamage(27);
            break;

            case 36:
            enemy.takeDamage(40);
            break;

            case 37:
            enemy.takeDamage(60);
            break;

            case 38:
            enemy.takeDamage(100);
            break;

            case 41:
            enemy.takeDamage(120);
            break;

            case 40:
            // Type 40 pierces: its first ordinary hit deals 1000 and leaves it alive, the second
            // (hits reaching 2) spends it; types 2, 3 and 4 take 100 and stop it at once.
            dead = false;
            this.hits++;
            if (this.hits == 2)
              dead = true;
            if (o.type == 2 || o.type == 3 || o.type == 4)
            {
              enemy.takeDamage(100);
              dead = true;
            }
            else
              enemy.takeDamage(1000);
            break;

          }
          break;

        }
    }
    else if (o.type == 1)
    {
      // Any non-side-1 shot touching the hero is spent; types other than 35 and 39 deal no damage.
      dead = true;
      switch (this.type)
      {
        case 35:
        GameCore.instance.takeDamage(15);
        break;

        case 39:
        GameCore.instance.takeDamage(20);
        break;

      }
    }
    // Type 41 never ends on contact; only its owner losing flag 1 removes it in update.
    if (this.type == 41)
      return;
    // Types 33, 7 and 6 stop any projectile even when no damage was applied.
    if (dead || o.type == 33 || o.type == 7 || o.type == 6)
    {
      EntityManager.removeLogic(this);
      switch (this.type)
      {
        case 39:
        GameCanvas.addEffect(1, this.centerX(), this.centerY(), 1);
        break;

        default:
        GameCanvas.addEffect(2, this.centerX(), this.centerY(), 1);
        break;

      }
    }
  }

  private void init(int x, int y, int halfWidth, int halfHeight, byte side, byte type)
  {
    this.frame = 0;
    this.hits = 0;
    this.side = side;
    this.type = type;
    super.setBox(x, y, halfWidth, halfHeight);
  }

  /**
   * (dirX, dirY) only gives a direction and is divided by its integer length, so it must not be
   * (0, 0): dirX 3, dirY 4, speed 500 gives dist 5, velX 300 and velY 400. w and h are half
   * extents.
   */
  public static Effect spawn(int x, int y, int dirX, int dirY, int speed, short w, short h, boolean remote, byte side, byte type)
  {
    for (int i = 0; i != pool.length; i++)
    {
      if (!pool[i].hasFlag(1))
      {
        int dist = GameCanvas.integerSqrt(dirX * dirX + dirY * dirY);
        Effect p;
        (p = pool[i]).init(x, y, w, h, side, type);
        p.velX = (short) (dirX * speed / dist);
        p.velY = (short) (dirY * speed / dist);
        EntityManager.addLogic(p);
        if (remote)
        {
          p.setFlag(4);
        }
        else
        {
          p.clearFlag(4);
        }
        return p;
      }
    }
    return null;
  }

  /**
   * Must run before spawn, which reads the flags of every slot.
   */
  public static void initPool()
  {
    for (int i = 0; i != pool.length; i++)
    {
      pool[i] = new Effect();
    }
  }

  /**
   * Scales the velocity by sameSidePercent or otherSidePercent depending on which side of the
   * velocity line the target lies, then nudges each axis by up to nudge toward or away from the
   * target. Example: velX 200 with a factor of 110 becomes 220.
   */
  private void bounceOff(int fromX, int fromY, int targetX, int targetY, int nudge, int sameSidePercent, int otherSidePercent)
  {
    int toTargetX = 0;
    int toTargetY = 0;
    int lineX = 0;
    int lineY = 0;
    // A zero velY would divide by zero in the slope, so a fixed line with lineX=100 and lineY=1 is
    // used instead.
    if (super.velY == 0)
    {
      lineX = 100;
      lineY = 1;
    }
    else
    {
      lineY = 100;
      lineX = -this.velX * 100 / super.velY;
    }
    toTargetX = -fromX + targetX;
    toTargetY = -fromY + targetY;
    int targetAcross = 0;
    int lineAcross = 0;
    int targetSide = 0;
    int velocitySide = 0;
    // Both values are signs relative to the line y = x * lineX / lineY, which runs roughly
    // perpendicular to the velocity; equal signs put the target ahead, so sameSidePercent applies,
    // otherwise otherSidePercent.
    targetSide = toTargetY - toTargetX * lineX / lineY;
    velocitySide = super.velY - this.velX * lineX / lineY;
    if (targetSide > 0 && velocitySide > 0 || targetSide < 0 && velocitySide < 0)
    {
      this.velX = (short) (this.velX * sameSidePercent / 100);
      super.velY = (short) (super.velY * sameSidePercent / 100);
    }
    else
    {
      this.velX = (short) (this.velX * otherSidePercent / 100);
      super.velY = (short) (super.velY * otherSidePercent / 100);
    }
    // A zero velX becomes a random 1 or -1 so the divisions by velX below are defined.
    if (this.velX == 0)
      this.velX = (short) (GameCanvas.randomBoolean() ? 1 : -1);
    if (this.velX != 0)
    {
      // Signs relative to the line along the velocity: one for the target, one for the point
      // (lineX, lineY).
      targetAcross = toTargetY - toTargetX * super.velY / this.velX;
      lineAcross = lineX - lineY * super.velY / this.velX;
    }
    int nudgeX = 0;
    int nudgeY = 0;
    // Each axis is nudged from the ratio of the perpendicular line's components: a horizontal
    // velocity gives lineX 100 and lineY 1, so nudgeX is 0 (1 / 100 is 0) and nudgeY is nudge (100
    // / 1 is 100).
    if (lineX == 0)
      nudgeX = 1;
    else
    {
      if (lineY / lineX < 1 && lineY / lineX > -1)
        nudgeX = 0;
      else if (lineY >= 0)
        nudgeX = nudge;
      else
        nudgeX = -nudge;
    }
    if (lineY == 0)
      nudgeY = 1;
    else
    {
      if (lineX / lineY < 1 && lineX / lineY > -1)
        nudgeY = 0;
      else if (lineX >= 0)
        nudgeY = nudge;
      else
        nudgeY = -nudge;
    }
    // The nudge is flipped unless targetAcross and lineAcross are both strictly positive or both
    // strictly negative; a zero in either also flips it.
    if ((targetAcross <= 0 || lineAcross <= 0) && (targetAcross >= 0 || lineAcross >= 0))
    {
      nudgeX *= -1;
      nudgeY *= -1;
    }
    this.velX += nudgeX;
    super.velY += nudgeY;
  }

}
