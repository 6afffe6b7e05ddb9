/**
 * Holds an object's box as edge coordinates with a velocity, a type, bit flags and a list of
 * objects it collided with; centre and half sizes are derived with >> 1, so an odd width loses a
 * unit. The constructor sets flags to 250, points handler at the object itself when its class
 * implements Entity (null otherwise), and gives it a 1000 by 1000 box around the origin.
 * dispatchCollisions walks the collided list from last to first, calling the handler's onCollide
 * for each entry, then restores the count so the list is kept.
 */
public class GameObject
{
  public Entity handler;

  public byte type;

  public int flags;

  public short velX;

  public short velY;

  public int left;

  public int right;

  public int top;

  public int bottom;

  public GameObject[] collided;

  public byte collidedCount;

  public final void setFlag(int flag)
  {
    this.flags |= flag;
  }

  public final void clearFlag(int flag)
  {
    this.flags &= ~flag;
  }

  public final boolean hasFlag(int flag)
  {
    if ((this.flags & flag) == 0)
      return false;
    return true;
  }

  public final int indexOfType(byte type)
  {
    for (int i = 0; i != this.collidedCount; i++)
    {
      if (this.collided[i].type == type)
        return i;
    }
    return -1;
  }

  /**
   * Swap-removal: the last entry fills the slot, so order is not kept. An index outside the
   * entries returns false.
   */
  public final boolean removeAt(int index)
  {
    if (index < 0 || index >= this.collidedCount)
      return false;
    this.collided[index] = this.collided[this.collidedCount - 1];
    this.collidedCount--;
    return true;
  }

  public final int centerX()
  {
    return (right + left) >> 1;
  }

  public final int centerY()
  {
    return (bottom + top) >> 1;
  }

  public int halfWidth()
  {
    return (right - left) >> 1;
  }

  public int halfHeight()
  {
    return (bottom - top) >> 1;
  }

  public final void setCenter(int x, int y)
  {
    int halfWidth = (right - left) >> 1;
    left = x - halfWidth;
    right = x + halfWidth;
    int halfHeight = (bottom - top) >> 1;
    top = y - halfHeight;
    bottom = y + halfHeight;
  }

  public final void setExtents(int halfWidth, int halfHeight)
  {
    int x = centerX();
    int y = centerY();
    left = x - halfWidth;
    right = x + halfWidth;
    top = y - halfHeight;
    bottom = y + halfHeight;
  }

  /**
   * Keeps the direction and rescales to the new length: velX 30, velY 40 (speed 50) with
   * setSpeed(100) becomes 60 and 80; needs a non-zero velocity, since the current speed is the
   * divisor.
   */
  public final void setSpeed(int speed)
  {
    int curSpeed = speed();
    velX = (short) (velX * speed / curSpeed);
    velY = (short) (velY * speed / curSpeed);
  }

  public final int speed()
  {
    return EntityManager.isqrt(velX * velX + velY * velY);
  }

  public final void initHandler()
  {
    this.flags = 250;
    try
    {
      this.handler = (Entity) this;
    }
    catch (Exception e)
    {
      this.handler = null;
    }
  }

  public GameObject()
  {
    initHandler();
    setExtents(500, 500);
  }

  public final void setBox(int x, int y, int width, int height)
  {
    left = x - width;
    right = x + width;
    top = y - height;
    bottom = y + height;
  }

  public final void dispatchCollisions()
  {
    byte count = this.collidedCount;

    // collidedCount doubles as the loop index, so during each onCollide it counts only entries not
    // yet visited; any exception is rethrown naming the entry's type and class.
    while (--this.collidedCount >= 0)
    {
      if (this.collided[this.collidedCount] != null)
      {
        try
        {
          this.handler
              .onCollide(this.collided[this.collidedCount].handler,
                  this.collided[this.collidedCount]);
        }
        catch (Exception ex)
        {
          throw new RuntimeException("PrCollLogic->collstack["
              + this.collidedCount + "]<"
              + this.collided[this.collidedCount].type + ","
              + this.collided[this.collidedCount].getClass().getName()
              + "> " + ex);
        }
      }
    }
    this.collidedCount = count;
  }

}
