/** Base class for animated actors. */
public abstract class AnimatedActor extends GameUnit implements Entity
{
  /**
   * Row of sheet.frames being played; setAnimation only acts when the requested row differs from
   * this one.
   */
  public int animIndex;

  public int direction;

  public int hitPoints = 100;

  public GameObject hitBox;

  public int tick;

  /**
   * A value of -1 marks a pending transition armed by start; update then skips updateState until
   * the transition animation finishes.
   */
  public int state;

  public int savedState;

  public int savedAnim;

  public SpriteSheet sheet;

  /**
   * Clock value seen on the last stepping pass; -1 means setAnimation just switched rows and the
   * next draw must seed the timing instead of stepping.
   */
  private int lastClock;

  private int nextClock;

  /**
   * Index of a (part, duration) pair in the current row, so a row of length n holds n >> 1 frames.
   */
  public int frame;

  public static int clock;

  /**
   * Animation bits kept apart from the GameObject flags: 1 makes the row loop, 131072 is set when
   * a non-looping row finishes, and 262144 holds the facing for a pending transition.
   */
  private int animFlags;

  /**
   * Counts ticks, then resolves a pending transition: it waits for flag 131072, restores
   * savedState, turns looping on and switches to savedAnim in the sheet's current play direction,
   * and runs updateState on that same tick.
   */
  public final void update()
  {
    this.tick++;
    if (this.state == -1)
    {
      if (!hasAnimFlag(131072))
        return;
      this.state = this.savedState;
      this.direction = hasAnimFlag(262144) ? 1
          : -1;
      addFlag(1);
      setAnimation(this.savedAnim, this.sheet.direction);
    }
    updateState();
  }

  public abstract void updateState();

  /**
   * The clock-driven frame stepping runs only for some types, or while the hero's freezeTimer is 0
   * or less; everything else just calls animate.
   */
  public final void draw()
  {
    if (this.sheet != null)
    {
      if (GameCore.instance.freezeTimer <= 0 || this.type == 1
          || this.type == 6 || this.type == 7
          || this.type == 2 || this.type == 3
          || this.type == 4)
      {
        if (this.sheet.direction != 0)
        {
          if (this.lastClock == -1)
          {
            // Seeding pass: the frame does not move; nextClock comes from the current frame's
            // duration at odd index (frame << 1) + 1, so frame 2 reads index 5.
            this.lastClock = clock;
            this.nextClock = this.lastClock
                + this.sheet.frames[this.animIndex][(this.frame << 1) + 1];
            // A one-frame non-looping row is already on its last frame, so it is marked finished
            // at once when that frame lasts at most one clock.
            if (this.sheet.frames[this.animIndex].length == 2 && !hasAnimFlag(1))
            {
              if (this.sheet.direction == 1)
              {
                if (this.frame == (this.sheet.frames[this.animIndex].length >> 1) - 1 && this.lastClock + 1 >= this.nextClock)
                  addFlag(131072);
              }
              else if (this.sheet.direction == -1 && this.frame == 0 && this.lastClock + 1 >= this.nextClock)
                addFlag(131072);
            }
          }
          else
          {
            this.lastClock = clock;
            // When clock reaches nextClock the frame moves one place in the play direction; with 4
            // frames forward, frame 3 becomes 4, which wraps to 0 if flag 1 is set or clamps back
            // to 3.
            if (this.lastClock >= this.nextClock)
            {
              this.nextClock = this.lastClock + this.sheet.frames[this.animIndex][(this.frame << 1) + 1];
              int frameCount = this.sheet.frames[this.animIndex].length >> 1;
              if (this.sheet.direction == 1)
              {
                this.frame++;
                if (this.frame >= frameCount)
                  this.frame = hasAnimFlag(1) ? 0 : frameCount - 1;
              }
              else if (this.sheet.direction == -1)
              {
                this.frame--;
                if (this.frame < 0)
                  this.frame = hasAnimFlag(1) ? frameCount - 1 : 0;
              }
            }
            // Non-looping animations are marked finished one clock before leaving their last frame
            // in the play direction, and then hold that frame.
            if (!hasAnimFlag(1))
              if (this.sheet.direction == 1)
              {
                if (this.frame == (this.sheet.frames[this.animIndex].length >> 1) - 1 && this.lastClock + 1 >= this.nextClock)
                  addFlag(131072);
              }
              else if (this.sheet.direction == -1 && this.frame == 0 && this.lastClock + 1 >= this.nextClock)
                addFlag(131072);
          }
        }
        animate();
      }
      else
      {
        animate();
      }
    }
    else
    {
      animate();
    }
  }

  public abstract void animate();

  /**
   * Touches the loop flag only when the row really changes, so calling this every tick leaves the
   * running animation alone.
   */
  public final void changeAnimation(int animID, int direction, boolean repeat)
  {
    if (this.animIndex != animID)
    {
      if (repeat)
        addFlag(1);
      else
        removeFlag(1);
      setAnimation(animID, direction);
    }
  }

  public final void setAnimation(int animID, int direction)
  {
    if (this.animIndex != animID)
    {
      // Clearing the finished flag and setting lastClock to -1 restarts timing on the next draw; a
      // direction other than 1 or -1 leaves frame as it was.
      removeFlag(131072);
      this.animIndex = animID;
      this.lastClock = -1;
      this.sheet.direction = direction;
      if (this.sheet.direction == 1)
        this.frame = 0;
      else if (this.sheet.direction == -1)
        this.frame = (this.sheet.frames[animID].length >> 1) - 1;
    }
  }

  public abstract void onCollide(Entity e, GameObject o);

  public final void faceVelocity()
  {
    // Zero velocity counts as moving right.
    if (this.velX < 0)
      this.direction = -1;
    else
      this.direction = 1;
  }

  public final void faceTowardPlayer()
  {
    // Standing at exactly the player's x faces left.
    if (this.x - GameCore.instance.x < 0)
      this.direction = 1;
    else
      this.direction = -1;
  }

  public final void faceAwayFromPlayer()
  {
    if (this.x - GameCore.instance.x < 0)
      this.direction = -1;
    else
      this.direction = 1;
  }

  /**
   * Arms a deferred transition: anim plays now, and nextState and nextAnim become the state and
   * animation once it finishes. Flag 262144 selects facing right.
   */
  public final void start(int anim, int nextState, int nextAnim, int nextDirection, int animDirection)
  {
    this.state = -1;
    if (nextDirection == -1)
      removeFlag(262144);
    else
      addFlag(262144);
    this.savedState = nextState;
    this.savedAnim = nextAnim;
    // The transition row must not loop, or it would never set flag 131072 and update would wait on
    // it forever.
    removeFlag(1);
    setAnimation(anim, animDirection);
  }

  public final void addFlag(int flag)
  {
    this.animFlags |= flag;
  }

  public final void removeFlag(int flag)
  {
    this.animFlags &= ~flag;
  }

  public final boolean hasAnimFlag(int flag)
  {
    if ((this.animFlags & flag) == 0)
      return false;
    return true;
  }

  public final void reset()
  {
    // Unlike setAnimation this sets lastClock to 0, not -1, so the next draw steps straight away
    // once clock is at least 0.
    this.frame = 0;
    this.lastClock = 0;
    this.nextClock = 0;
  }
}
