/**
 * GameObject with a size and collision checks against nearby objects.
 */
public class GameUnit extends GameObject
{
	  /**
	   * Center point of the unit; width and height are half-extents measured from it on each side.
	   */
	  public int x, y;            
    public short variant; 
		public short width, height; 

		public final int halfWidth()
		{
			// Width already holds the half-extent, so it is returned unchanged; the full span is
			// twice this value.
			return width; 
		}

		public final int halfHeight()
		{
			return height; 
		}

	/**
	 * Recomputes the inherited edges from the center, for example x=5000 and width=1000 give
	 * left=4000 and right=6000.
	 */
	public final void updateBounds()
		{
			left = x - width;
			right = x + width;
			top = y - height;
			bottom = y + height;
		}

	  /**
	   * Positions parallel to the collided array; only the first collidedCount slots are read, and
	   * a slot holding Integer.MAX_VALUE is skipped.
	   */
	  public int otherXs[], otherYs[];
	
	//-- Data --//
	public byte team;
	public byte stamina;
	public short range;
	public int forceX, forceY;

        public GameUnit(int pX, int pY, int pW, int pH, int pRange, int pStam, int pFlags)
	{
                register();
		x = pX;
		y = pY;
		width = (short) pW;
		height = (short) pH;
		range = (short) pRange;
		stamina = (byte) pStam;
		flags = pFlags;
               
		EntityManager.addMoving(this);	
	}

        public GameUnit() {

                // The default unit gets team 1, stamina 50, range 10 and half-extents of 1000.
                flags |= 0xe04;
		team = 1;
		stamina = 50;
                range = 10;
                height = 1000;
                width = 1000;
                register();
	}

        public final void register(){
            EntityManager.addMoving(this);
        }
	
	public final GameUnit copy()
	{
                // The default constructor registers the new unit with EntityManager; otherXs and
                // otherYs stay null, so findCollision on the copy returns -1 until they are set.
                GameUnit gu = new GameUnit();
		gu.x = this.x;
		gu.y = this.y;
		gu.velX = this.velX;
		gu.velY = this.velY;
		gu.type = this.type;
		gu.handler = this.handler;
		gu.stamina = this.stamina;
		gu.range = this.range;
		gu.flags = this.flags;
		gu.team = this.team;
		gu.variant = this.variant;
		gu.width = this.width;
		gu.height = this.height;

		return gu;
	}

	/**
	 * Checks the opposite side: 1 pairs with 2 and 3 with 4, and the result is true only when that
	 * opposite side is blocked. Any other direction gives false.
	 */
	public final boolean isOpen(int pDirection)
	{
		// make sure open to that direction
		switch (pDirection) {
		case 1:
			if (isClear(2)) {
				return false;
			}
			break;
		case 2:
			if (isClear(1)) {
				return false;
			}
			break;
		case 3:
			if (isClear(4)) {
				return false;
			}
			break;
		case 4:
			if (isClear(3)) {
				return false;
			}
			break;
		default:
			return false;
		}

		return true;
	}

	public final boolean isClear(int pDirection)
	{
		// Both -1 (nothing found) and -2 (unknown direction) count as clear.
		if (findCollision(pDirection) >= 0) return false;
		return true;
	}

	public final int findCollision(int pDirection)
	{
		// Returns the type of the first object in the way, -1 if none, -2 for an unknown direction
		if (otherXs == null) return -1;

		// The edges must match the current x and y before they are compared.
		updateBounds();

		switch (pDirection) {
			// Direction 1 looks right, 2 left, 3 up (smaller y) and 4 down. A point past the edge
			// matches across the full extent. A point between the center and the edge matches only
			// in the middle third: for y=0 and height=900, the band is -600 to 600, with strict
			// bounds.
			case 1: {
				int hTop = top + height / 3;
				int hBottom = bottom - height / 3;

				for(int oi = 0; oi != collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];

						if (xx > right)	// Check to the right first.
						{
							if (yy > top && yy < bottom){
								// The type of the first match in array order is returned, not the
								// nearest match.
								return(collided[oi].type);
							}
						}
						else if (xx > x)	// Then your middle.
						{
							if (yy > hTop && yy < hBottom)
							{
								return (collided[oi].type);
							}
						}
					}
				}

			}break;
			case 2: {
				int hTop = top + height / 3;
				int hBottom = bottom - height / 3;

				for(int oi = 0; oi != collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];

						if (xx < left)	// Check to the left first.
						{
							if (yy >top && yy < bottom)
							{
								return(collided[oi].type);
							}
						}
						else if (xx < x)	// Then the middle.
						{
							if (yy > hTop && yy < hBottom)
							{
								return (collided[oi].type);
							}
						}
					}
				}

			}break;
			case 3: {
				int wLeft = left + width / 3;
				int wRight = right - width / 3;

				for(int oi = 0; oi < collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];
						if (yy < top)	// Check above first.
						{
							if (xx >left && xx < right)
							{
								return(collided[oi].type);
							}
						}
						else if (yy < y)	// Then your middle.
						{
							if (xx > wLeft && xx < wRight)
							{
								return(collided[oi].type);
							}
						}
					}
				}

			}break;
			case 4: {
				int wLeft = left + width / 3;
				int wRight = right - width / 3;

				for(int oi = 0; oi < collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];
						if (yy > bottom)	// Check below first.
						{
							if (xx > left && xx < right){
								return(collided[oi].type);
							}
						}
							else if (yy > y)	// Then your middle.
						{
							if (xx > wLeft && xx < wRight){
								return(collided[oi].type);
							}
						}
					}
				}
			}break;
				default: return -2;
		}
		return -1;
	}

	/**
	 * Uses the edges from the last updateBounds call, and canAdvance reaches this only after
	 * findCollision has refreshed them.
	 */
	public final boolean isCovered(int pDirection)
	{
		// Returns false if an object lies below this unit on the given side
		
		switch (pDirection) {
			case 1: {
				// The strip is skewed toward the leading side. For x=0 and width=1000, points
				// below the bottom edge match from -250 to 1000, and middle points match from -250
				// to 667. Direction 2 mirrors this.
				int wLeft = left + width * 3 / 4;
				int wRight = right - width / 3;

				for(int oi = 0; oi < collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];
						if (yy > bottom)	// Check below first.
						{
							if (xx >= wLeft && xx <= right )
							{
								return (false);
							}
						}
						else if (yy > this.y)	// Then your middle.
						{
							if (xx >= wLeft && xx <= wRight)
							{
								return (false);
							}
						}
					}
				}
			}break;
			case 2: {
				int wLeft = left + width / 3;
				int wRight = right - width * 3 / 4;

				for(int oi = 0; oi < collidedCount; oi++){
					if(otherXs[oi] != Integer.MAX_VALUE){
						int xx = otherXs[oi];
						int yy = otherYs[oi];
						if (yy > bottom)	// Check below first.
						{
							if (xx >= left && xx <= wRight){
								return (false);
							}
						}
						else if (yy > this.y)	// Then the middle.
						{
							if (xx >= wLeft && xx <= wRight){
								return (false);
							}
						}
					}
				}
			}break;
		}
                // Directions other than 1 and 2 always report covered.
                return true;
	}

	public final boolean canAdvance(int pDir)
	{
		// use this to test if an enemy can move while checking below
                if(isClear(pDir) && !isCovered(pDir)){
                    return true;
                }
		else return false;
	}
}
