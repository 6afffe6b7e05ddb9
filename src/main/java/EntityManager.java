/**
 * Keeps every simulated unit and logic object of a tile-based world in fixed-size static lists and
 * steps them once per call to update(x, y). Each step builds a view window and a wider far window
 * around the given point, sorts registered moving units into local, detached and absolute lists,
 * drops fixed and logic objects that leave the view, and hands pooled neighbor and hit arrays to
 * the units whose flags ask for them. It then adds gravity and force to each local unit's
 * velocity, gathers collision candidates from other units and from tile cells turned into pooled
 * tile units, and moves the unit one axis at a time, exchanging velocity on contact. Visible logic
 * objects are then shifted by their velocity and linked to whatever they overlap. runObjects and
 * drawObjects walk the lists built by the last update, so they belong after it; reset clears
 * everything, and initialize must run again before pooled logic objects and tile units exist.
 */
public final class EntityManager {

    /**
     * Half extents of the view window centred on the point passed to update; units inside it are
     * integrated, run and drawn, and isPlacementFree only checks boxes that touch it.
     */
    public static int viewHalfWidth = 9625;
    public static int viewHalfHeight = 10695;
    /**
     * Edges of the view window, recomputed by each update call as the centre minus and plus the
     * half extents.
     */
    public static int viewMinX;
    public static int viewMaxX;
    public static int viewMinY;
    public static int viewMaxY;
    /**
     * Edges of the far window; a moving unit must touch it to be looked at in an update, and one
     * inside it but outside the view becomes detached.
     */
    public static int farMinX;
    public static int farMaxX;
    public static int farMinY;
    public static int farMaxY;
    /**
     * Half extents of the far window; they are larger than the view ones, so detached units form a
     * ring around the view.
     */
    public static int farHalfWidth = 11229;
    public static int farHalfHeight = 13368;
    /**
     * Added once per update to the velocity of each local unit and visible logic object carrying
     * flag 4, so with gravityY 53 such a unit gains 53 in velY every step.
     */
    public static int gravityX;
    public static int gravityY = 53;
    /**
     * Indexed [row][column]; takeTileObject reads each byte as a cell code and classifies it as
     * solid, ladder or neither.
     */
    public static byte[][] tileMap;
    /**
     * Size of a map cell in world units; initialize overwrites both, and every column and row
     * conversion divides by them, so they must be nonzero.
     */
    public static int cellWidth = 200;
    public static int cellHeight = 200;
    /**
     * Pooled tile units, one row per kind with five interchangeable units each; createBaseObjects
     * fills row 0 with solid units (type 33) and row 1 with ladder units (type 43).
     */
    private static GameUnit[][] pool = new GameUnit[4][5];
    /**
     * How many units of each pool row have been handed out since the last resetPoolCounts; each
     * tile scan starts from zero, so a scan produces at most five units per kind and reuses the
     * same instances as the scan before it.
     */
    public static int[] poolCounts = new int[4];
    /**
     * Static units checked against the view in each update; one found outside the view is removed
     * from this list for good, not merely skipped.
     */
    public static GameUnit[] fixedObjects = new GameUnit[20];
    public static int fixedCount;
    /**
     * Registered logic objects; update unregisters any whose box leaves the view, which also frees
     * pooled ones for spawnLogic.
     */
    public static GameObject[] logicObjects = new GameObject[20];
    public static int logicCount;
    /**
     * Every registered moving unit, near or far; only those touching the far window take part in a
     * given update.
     */
    public static GameUnit[] movingObjects = new GameUnit[200];//all
    public static int movingCount;
    /**
     * Registered moving logic objects; unlike logicObjects, these stay registered while outside
     * the view.
     */
    public static GameObject[] movingLogicObjects = new GameObject[200];//all
    public static int movingLogicCount;
    /**
     * Rebuilt each update from moving units inside the far window but outside the view; they are
     * not moved, yet still serve as collision candidates and placement obstacles.
     */
    public static GameUnit[] detachedObjects = new GameUnit[40];
    public static int detachedCount;
    /**
     * Rebuilt each update from moving units inside the view plus visible fixed units; these are
     * integrated, collided, run and drawn.
     */
    public static GameUnit[] localObjects = new GameUnit[100];//localdaki
    public static int localCount;
    /**
     * Rebuilt each update from visible moving units with flag 16384; they are run, drawn and
     * collided against, but update does not move them.
     */
    public static GameUnit[] absoluteObjects = new GameUnit[50];
    public static int absoluteCount;
    /**
     * Rebuilt each update from moving and plain logic objects whose boxes touch the view.
     */
    public static GameObject[] localLogicObjects = new GameObject[50];//localdaki
    public static int localLogicCount;
    /**
     * Per-update neighbor rows: each unit or logic object with flag 2 takes the next row, giving
     * room for 200 such objects and five recorded neighbors each.
     */
    private static GameObject[][] neighborPool = new GameObject[200][5];
    private static int neighborPoolIndex;
    /**
     * Per-update hit point rows for units with flag 4096; slot k of a row pairs with entry k of
     * the same unit's collided list.
     */
    private static int[][] hitXs = new int[50][5];
    private static int[][] hitYs = new int[50][5];
    private static int hitIndex;
    /**
     * Twenty reusable logic objects created by initialize and handed out by spawnLogic; flag 1
     * tells whether one is in use.
     */
    public static GameObject[] logicPool = new GameObject[20];
    /**
     * Candidates gathered for the unit currently being moved, with room for 20; the count restarts
     * before each unit is handled.
     */
    private static GameUnit[] collisionCandidates = new GameUnit[20];
    private static int collisionCount;
    /**
     * Hold a candidate's velocity while collideWithCandidates zeroes it around the call to
     * resolveCollision.
     */
    private static short savedVelocityX;
    private static short savedVelocityY;
    /**
     * Terms of the last momentum exchange computed by resolveCollision; every resolved collision
     * overwrites them.
     */
    public static int momentumNumerator;
    public static int momentumDivisor;
    /**
     * Contact point written by computeHitPoint and read by recordHit; being shared, a pair's point
     * must be recorded before another hit point is computed.
     */
    private static int hitX;
    private static int hitY;

    /**
     * Integer division truncates toward zero, so with cellWidth 200 every x from -199 to 199 maps
     * to column 0.
     */
    public static int toColumn(int x) { return x / cellWidth; }
    public static int toRow(int y) { return y / cellHeight; }
    public static int columnToX(int column) { return column * cellWidth; }
    public static int rowToY(int row) { return row * cellHeight; }
    /**
     * Distance from x to the centre of its cell: with cellWidth 200, x = 430 lies in the cell
     * starting at 400, whose centre 500 is 70 away.
     */
    public static int centerDistanceX(int x) { return absDiff(x / cellWidth * cellWidth + (cellWidth >> 1), x); }
    public static int centerDistanceY(int y) { return absDiff(y / cellHeight * cellHeight + (cellHeight >> 1), y); }


    /**
     * Slot 0 holds the given unit itself and each further slot a copy of it, so all five units of
     * a row start alike.
     */
    private static void fillPool(GameUnit base, int typeIndex) {
      pool[typeIndex][0] = base;
      for(int i = 1; i != pool[typeIndex].length; i++)
          pool[typeIndex][i] = base.copy();
    }
    /**
     * Cell sizes are set before createBaseObjects because the tile prototypes are built from them;
     * the logic pool is refilled with new objects, so any spawned earlier are no longer part of
     * the pool.
     */
    public static void initialize(int cellW, int cellH) {
        cellWidth = cellW;cellHeight = cellH;logicCount = 0;fixedCount = 0;movingCount = 0;movingLogicCount=0;for(int i=0 ; i!= logicPool.length ; i++){logicPool[i] = new GameObject();}
        createBaseObjects();
    }
    public static void reset()
    {
      // Drops every list, both pools, Effect.pool and the tile map; afterwards spawnLogic would
      // meet null pool entries and the tile pools are empty, so initialize has to run before the
      // next simulation.
      localLogicCount = 0;logicCount = 0;fixedCount = 0;movingCount = 0;movingLogicCount = 0;detachedCount = 0;absoluteCount = 0;localCount = 0;tileMap = null;
      for(int i=0 ; i!= movingObjects.length ; i++){ movingObjects[i] = null; }
      for(int i=0 ; i!= logicPool.length ; i++){ logicPool[i] = null; }
      for(int i=0 ; i!= movingLogicObjects.length ; i++){ movingLogicObjects[i] = null; }
      for(int i=0 ; i!= fixedObjects.length ; i++){ fixedObjects[i] = null; }
      for(int i=0 ; i!= logicObjects.length ; i++){ logicObjects[i] = null; }
      for(int i=0 ; i!= absoluteObjects.length ; i++){ absoluteObjects[i] = null; }
      for(int i=0 ; i!= detachedObjects.length ; i++){ detachedObjects[i] = null; }
      for(int i=0 ; i!= localObjects.length ; i++){ localObjects[i] = null; }
      for(int i=0 ; i!= localLogicObjects.length ; i++){ localLogicObjects[i] = null; }
      for(int i=0 ; i!= collisionCandidates.length ; i++){ collisionCandidates[i] = null; }
      for(int i=0 ; i!= Effect.pool.length ; i++){ Effect.pool[i] = null; }
      for(int i=0 ; i != pool.length ; i++){ for(int j=0 ; j!= pool[i].length ; j++)pool[i][j] = null;}
      for(int i=0 ; i != neighborPool.length ;i++){ for(int j=0 ; j!= neighborPool[i].length ; j++)neighborPool[i][j] = null;}
    }
    /**
     * Builds one prototype per tile kind from the current cell size and fills pool rows 0 and 1
     * with it and its copies.
     */
    private static void createBaseObjects() {
      // the pooled tile objects must not stay registered as moving objects
      int savedMovingCount = movingCount;
      GameUnit base = new GameUnit(0 ,0 ,cellWidth / 2 , cellHeight / 2 ,1000 , 0 ,52736 );
      base.type = 33;
      fillPool(base , 0);

      base = new GameUnit(0 ,0 ,cellWidth / 2 , cellHeight / 2 ,1000 , 0 ,52736 );
      base.type = 43;
      fillPool(base , 1);
      movingCount = savedMovingCount;
    }
    /**
     * Called before each tile scan so the scan draws from the start of every pool row.
     */
    private static void resetPoolCounts(){ for(int i=0 ; i != poolCounts.length ; i++)poolCounts[i] = 0; }
    /**
     * Turns one map cell into a pooled tile unit or null. A cell is solid when its code lies in 1
     * up to the limit of its level group, where the group index is (level-1)/4, so levels 1 to 4
     * use entry 0 and levels 5 to 8 entry 1; a cell equal to the group's ladder code is a ladder.
     * The unit returned still carries the position of its last use, so callers must place it.
     */
    private static GameUnit takeTileObject(int column, int row) {
      byte gridValue = tileMap[row][column];
      GameUnit baseForPool = null;
      int poolIndex = 0;
      int count = 0;
      if(gridValue <=  GameCanvas.solidTileLimits[(GameCanvas.level-1)/4]  && gridValue > 0)
      {
        poolIndex = 0;
      }
      else if(gridValue ==  GameCanvas.ladderTiles[(GameCanvas.level-1)/4])
      {
        // only the topmost cell of a vertical run produces an object; a cell in row 0 is one
        if(row > 0 && tileMap[row-1][column] == GameCanvas.ladderTiles[(GameCanvas.level-1)/4])
          return null;

        poolIndex = 1;
      }
      else return null;

      // A row that is used up yields null, so cells beyond the fifth of one kind in a single scan
      // produce no unit.
      if(poolCounts[poolIndex] == pool[poolIndex].length)return null;
      GameUnit baseObjectFromPool = pool[poolIndex][poolCounts[poolIndex]];
      poolCounts[poolIndex] += 1;
      return baseObjectFromPool;
    }

    public static void addLogic(GameObject gameObject)
    {
        // Only an object not yet registered in any list is added, so adding the same object twice
        // has no effect.
        if(tryActivate(gameObject))
        {
            logicObjects[logicCount] = gameObject;
            logicCount +=1;
        }
        
    }
    public static void removeLogic(GameObject local)
    {
        // The count drops only when the object was found and removed.
        if(removeFromArray(local , logicObjects, logicCount))logicCount -=1;
    }
    // flag 1 marks an object as registered in one of the lists
    private static boolean removeFromArray(GameObject search,GameObject[] array , int countInArray)
    {
        // Flag 1 is one bit shared by all three registration lists, so removing from a list that
        // does not hold the object returns false and leaves the flag set. The hole is filled with
        // the last entry, so list order is not kept and the caller must decrement its count.
        if((search.flags & 1) == 0)return false;
        int index=0;
        for(index=0; index!= countInArray && array[index] != search ; index++);
        if(index == countInArray)return false;
        array[index] = array[countInArray-1];
        search.clearFlag(1);
        return true;
    }
    /**
     * Sets flag 1 and reports true only on the first registration; the add methods rely on this to
     * ignore duplicates.
     */
    private static boolean tryActivate(GameObject obj)
    {
        if((obj.flags & 1) == 0)
        {
            obj.flags|= 1;
            return true;
        }
        return false;
    }
    /**
     * Same rule as addLogic; since all three lists share flag 1, an object can be registered in
     * only one of them at a time.
     */
    public static void addMoving(GameUnit object){if(tryActivate(object))  {movingObjects[movingCount] = object; movingCount++;}}
    public static void removeMoving(GameUnit key)
    {
        if(removeFromArray(key , movingObjects , movingCount))movingCount--;
    }
    public static void addMovingLogic(GameObject object){if(tryActivate(object))  {movingLogicObjects[movingLogicCount] = object; movingLogicCount++;}}
    public static void removeMovingLogic(GameObject key)
    {
        if(removeFromArray(key , movingLogicObjects , movingLogicCount))movingLogicCount--;
    }
    /**
     * Objects with flag 2 get a five-slot row from the neighbor pool for this update; others get
     * null, which linkNeighbors treats as nothing to record.
     */
    private static void assignNeighbors(GameObject obj)
    {
        if(obj.hasFlag(2))
        {
            obj.collided = neighborPool[neighborPoolIndex++];
        }
        else obj.collided = null;
    }
    /**
     * Units with flag 4096 get a pair of hit rows for this update. Only the x row is cleared, to
     * Integer.MAX_VALUE, which marks a slot holding no hit this step.
     */
    private static void assignHitArrays(GameUnit unit)
    {
        if(unit.hasFlag(4096))
        {
            unit.otherXs = hitXs[hitIndex];
            unit.otherYs = hitYs[hitIndex];
            int[] xs = hitXs[hitIndex];
            for(int i = 0 ; i != xs.length ; i++)xs[i] = Integer.MAX_VALUE;
            hitIndex++;
        }
        else { unit.otherXs = null; unit.otherYs = null; }
    }
    /**
     * Appends without searching, so update must not add one unit twice in a step.
     */
    private static void addLocal(GameUnit gameObject){localObjects[localCount] = gameObject; localCount++;}
    private static void addLocalLogic(GameObject gameObject){localLogicObjects[localLogicCount] = gameObject;localLogicCount++;}
    /**
     * Scans local, then absolute units of the given type and keeps the closest; detached units are
     * not searched. A later unit replaces the best only when strictly closer, so on a tie the
     * first found wins, and null comes back when no unit matches.
     */
    public static GameUnit findNearest(int x, int y, int type)
    {
      GameUnit nearest = null;
      int bestDist = Integer.MAX_VALUE;
      for(int i=0;i!= localCount;i++)
      {
         GameUnit unit = localObjects[i];
         if(unit.type == type )
         {
             int dist = distance(x , y , unit.x , unit.y);
             if(bestDist > dist)
             {
                 bestDist = dist;
                 nearest = unit;
             }
         }
      }
      for(int i=0;i!= absoluteCount;i++)
      {
         GameUnit unit = absoluteObjects[i];
         if(unit.type == type )
         {
             int dist = distance(x , y , unit.x , unit.y);
             if(bestDist > dist)
             {
                 bestDist = dist;
                 nearest = unit;
             }
         }
      }
      return nearest;
    }

    /**
     * Hands out the first pooled logic object that is not registered, with type and handler set
     * and its neighbor count cleared. Flags 8 and 16 are cleared, so the object neither updates
     * nor draws until the caller sets them; null comes back when all twenty are in use.
     */
    public static GameObject spawnLogic(Entity ai, int type)
    {
        for(int i=0 ; i!= logicPool.length ; i++)
        {
            if(!logicPool[i].hasFlag(1))
            {
                GameObject next = logicPool[i];
                next.type = (byte)type;
                next.handler = ai;
                next.collidedCount = 0;
                next.clearFlag(8);
                next.clearFlag(16);
                addLogic(next);
                return next;
            }
        }
        return null;
        
    }
    /**
     * With the handler gone, the handler checks in runObjects and drawObjects skip the object even
     * if it is still in this update's visible logic list.
     */
    public static void destroyLogic(GameObject effect){if(effect!= null){effect.handler = null; removeLogic(effect);}}
    // flag 8: run the handler's update
    public static void runObjects()
    {
        // Calls update on handlers of local units, then absolute units, then visible logic
        // objects, using the lists from the last update; detached units are not run. Each call has
        // its own try, so one failing handler is logged and the rest still run.
        try{

            for(int i=0;i!= localCount;i++)
            {
                GameObject local = localObjects[i];
                if(local == null)continue;
                if(local.hasFlag(8))
                try{local.handler.update();}catch(Exception e1){System.out.println("Err->local["+i+"].obj<"+local.type+","+local.getClass().getName()+">.run() "+e1);}
            }
            for(int i=0;i!= absoluteCount;i++)
            {
                GameObject abs = absoluteObjects[i];
                if(abs.handler!= null)
                if(abs.hasFlag(8))
                try{ abs.handler.update();}catch(Exception e2){System.out.println("Err->absolute["+i+"].obj<"+abs.type+","+abs.getClass().getName()+">.run() "+e2); }
            }
            for(int i=0;i!= localLogicCount;i++)
            {
                GameObject localLogic = localLogicObjects[i];
                if(localLogic.handler!= null)
                if(localLogic.hasFlag(8))
                try{localLogic.handler.update();}catch(Exception e3){System.out.println("Err->local_logic["+i+"].obj<"+localLogic.type+","+localLogic.getClass().getName()+">.run() "+e3);}
            }

        }catch(Exception e)
        {
            System.out.println("Err->ObjectsRun()"+e);
        }
    }
    // flag 16: run the handler's draw
    public static void drawObjects()
    {
        // Same walk as runObjects, but calling draw on objects with flag 16: local, absolute, then
        // visible logic objects, each call guarded on its own.
        try{
        for(int i=0;i!=localCount;i++)
        {
            GameObject obj = localObjects[i];
 
            if(obj.handler != null)
                if(obj.hasFlag(16))
                try{obj.handler.draw();}catch(Exception e1){System.out.println("Err->local["+i+"].obj<"+obj.type+","+obj.getClass().getName()+">.draw() "+e1);}
        }
        for(int i=0 ; i != absoluteCount ; i++)
        {
            GameObject obj = absoluteObjects[i];
            if(obj.handler != null)
                if(obj.hasFlag(16))
                try{obj.handler.draw();}catch(Exception e2){System.out.println("Err->absolute["+i+"].obj<"+obj.type+","+obj.getClass().getName()+">.draw() "+e2);}
        }
        for(int i=0 ; i != localLogicCount ; i++)
        {
            GameObject obj = localLogicObjects[i];
            if(obj.handler != null)
                if(obj.hasFlag(16))
                try{obj.handler.draw();}catch(Exception e3){System.out.println("Err->local_logic["+i+"].obj.<"+obj.type+","+obj.getClass().getName()+">draw() "+e3);}
        }

        }catch(Exception e)
        {
            System.out.println("Err->ObjectsPaint()"+e);
        }
        
    }

    /**
     * Null is ignored; there is room for 20 candidates per moving unit.
     */
    private static void addCollisionCandidate(GameUnit object)
    {
        if(object != null)
        {
            collisionCandidates[collisionCount] = object;
            collisionCount++;
        }
    }
    
    /**
     * Tests the moving unit's current box against every gathered candidate. Only the first
     * overlapping candidate that resolveCollision accepts changes velocities; later overlapping
     * ones are linked and, when the mover has hit arrays, given a hit point. The result tells
     * update whether to undo this axis step.
     */
    private static boolean collideWithCandidates(GameUnit moving)
    {
         boolean collisionFound = false;
         for(int i2 = 0 ; i2 != collisionCount ; i2++)
         {
            GameUnit candidate = collisionCandidates[i2];

            if(!overlaps(moving.left, moving.right, moving.top, moving.bottom  ,candidate.left, candidate.right, candidate.top, candidate.bottom))continue;
            // After one resolved contact on this axis, further contacts are recorded without
            // another velocity exchange.
            if(collisionFound)
                {
                    if(moving.otherXs != null)
                    {
                      computeHitPoint(moving, candidate);
                      recordHit(moving, candidate);
                    }
                    linkNeighbors(moving, candidate);
                    continue;
            }
                // the other object's velocity is ignored while resolving
                if((candidate.flags & 0x8000) > 0)
                {
                  savedVelocityX = candidate.velX;
                  savedVelocityY = candidate.velY;
                  candidate.velX = 0;
                  candidate.velY = 0;
                }
            // A false result comes only from canCollide; the pair is merely linked and
            // collisionFound stays false, so the next overlapping candidate still gets resolved.
            if(resolveCollision(moving , candidate))
                collisionFound = true;
            // For candidates marked 0x8000 this also discards the velX that resolveCollision just
            // wrote, so only the moving object's velocity changes. A pair that cannot collide gets
            // its velocity back too.
            if((candidate.flags & 0x8000) > 0)
            {
                candidate.velX = savedVelocityX;
                candidate.velY = savedVelocityY;
            }
      }
      return collisionFound;
    }

    /**
     * Each side records the other only when it has a neighbor row with room left; its count then
     * rises, so recordHit must run first to write into the matching slot.
     */
    private static void linkNeighbors(GameObject first, GameObject second)
    {
        if(first.collided != null && first.collidedCount < first.collided.length)
        {
           first.collided[first.collidedCount] = second;
           first.collidedCount++;
        }
        if(second.collided != null && second.collidedCount < second.collided.length)
        {
            second.collided[second.collidedCount] = first;
            second.collidedCount++;
        }
    }
    /**
     * Writes the shared hitX and hitY into slot collidedCount on each side that has hit arrays,
     * the slot linkNeighbors fills next.
     */
    private static void recordHit(GameUnit first, GameUnit second)
    {
        if(first.otherXs != null && first.collidedCount < first.otherXs.length)
        {
            first.otherXs[first.collidedCount] = hitX;
            first.otherYs[first.collidedCount] = hitY;
        }
        if(second.otherXs != null && second.collidedCount < second.otherXs.length)
        {
          second.otherXs[second.collidedCount] = hitX;
          second.otherYs[second.collidedCount] = hitY;
        }
    }
    /**
     * Tells whether the candidate's current box is clear of colliding units and tile units. A box
     * not touching the view is reported free. Flag 0x80 tests local, detached and absolute units
     * through canCollide, and flag 0x20 tests the tile cells under the box. Only local units get
     * fresh bounds here; detached and absolute ones keep those from the last update.
     */
    private static boolean isPlacementFree(GameUnit candidate)
    {
        candidate.updateBounds();
        collisionCount = 0;
        if(overlaps(candidate.left , candidate.right , candidate.top  , candidate.bottom , viewMinX , viewMaxX ,viewMinY , viewMaxY ))
        {

          if((candidate.flags & 0x80) != 0)
          {
              for(int i=0 ; i < localCount ;i++)
              {
                 GameUnit local = localObjects[i];
                  if(candidate==local)continue;
                 local.updateBounds();
                if(!overlaps(candidate.left , candidate.right , candidate.top  , candidate.bottom , local.left , local.right , local.top  , local.bottom ))continue;
                if(canCollide(candidate, local))return false;
              }
            for(int i=0 ; i!= detachedCount;i++)
            {
                GameUnit local = detachedObjects[i];
                
                if(overlaps(candidate.left , candidate.right , candidate.top  , candidate.bottom , local.left , local.right , local.top  , local.bottom ))
                {
                    if(canCollide(candidate , local))return false;
                }
            }

            for(int i=0 ; i!= absoluteCount;i++)
            {
                GameUnit local = absoluteObjects[i];
                
                if(overlaps(candidate.left , candidate.right , candidate.top  , candidate.bottom , local.left , local.right , local.top  , local.bottom ))
                {
                    if(canCollide(candidate , local))return false;
                }
            }
          }
        if((candidate.flags & 0x20) != 0)
        {
                resetPoolCounts();
                try{

                // The scan covers columns left/cellWidth through right/cellWidth, clipped to the
                // map, and a box lying wholly past the map counts as free. With cellWidth 200,
                // left 150 and right 450 give columns 0 to 2 and an exclusive columnMax of 3.
                int columnMin = candidate.left / cellWidth;
                if(columnMin < 0)columnMin = 0;
                if(columnMin > tileMap[0].length -1) return true;
                int columnMax = candidate.right / cellWidth;
                columnMax++;
                if(columnMax > tileMap[0].length) columnMax = tileMap[0].length;
                if(columnMax<0)return true;
                int rowMin = (candidate.top)/cellHeight;
                if(rowMin < 0)rowMin=0;
                if(rowMin > tileMap.length -1) return true;
                int rowMax = candidate.bottom / cellHeight;
                rowMax ++;
                // A rowMax past the last row is clipped to the row count, which is the exclusive
                // bound of the loop below.
                if(rowMax > tileMap.length -1) rowMax = tileMap.length;
                if(rowMax<0)return true;
                for(int x=columnMin ; x != columnMax ; x++)
                  for(int y=rowMin ; y != rowMax ; y++)
                   {
                      GameUnit local;
                      if((local = takeTileObject(x , y))!= null)
                      {
                         // The tile unit is centred in its cell, shifted by its own forceX and
                         // forceY.
                         local.x = x*cellWidth + cellWidth / 2 + local.forceX;
                         local.y = y*cellHeight + cellHeight / 2 + local.forceY;
                         local.updateBounds();
                         if(overlaps(candidate.left  , candidate.right , candidate.top , candidate.bottom , local.left , local.right , local.top , local.bottom)){return false; }
                      }
                 }
                 }catch(Exception e){System.out.println("Err->Update->Generate Ekuivalent map object "+e);}

        }
        
        }
      return true;
    } 

    // tries the current spot, then spots shifted left and right in half-width steps
    public static boolean tryFreePosition(GameUnit candidate)
    {
        // Tries the spot itself, then shifts of one to seven half-widths, each to the right and
        // then to the left, so 15 tries in all; width 40 gives shifts 20 to 140. On success x
        // holds the free spot, which may differ from the one asked for; on failure x stays at the
        // last left shift. A width below 2 gives half 0, and only the original spot is tried.
        if(isPlacementFree(candidate)) return true;
        int originalX = candidate.x;
        int half = candidate.width / 2;
        for(int shift = half; shift < half * 8 ; shift += half)
        {
            candidate.x = originalX + shift;
            if(isPlacementFree(candidate))return true;
            candidate.x = originalX + shift *-1;
            if(isPlacementFree(candidate))return true;
        }
       return false;
    }
    /**
     * Places obj at the new spot or a shifted one found by tryFreePosition, and restores both
     * coordinates when none is free.
     */
    public static boolean tryMoveTo(GameUnit obj, int radius, int newX, int newY)
    {
        int oldx = obj.x;
        int oldy = obj.y;
        obj.x = newX;
        obj.y = newY;
        if(tryFreePosition(obj)) return true;
        obj.x = oldx;
        obj.y = oldy;
        return false;
    }
    /**
     * Exchanges velocity between two overlapping units along one chosen axis and records the
     * contact. It returns false only when canCollide refuses the pair, after linking them as
     * neighbors.
     */
    private static boolean resolveCollision(GameUnit first, GameUnit second)
    {
        try{

      int depthX,
          depthY,
          exchangeX,
          exchangeY,
          velocityDifX,       //Xdif = second.velX - first.velX
          velocityDifY,       //Ydif = second.velY - first.velY
          mass;              //mass
      boolean xEnabled;      //resolve the collision on X axis
      boolean yEnabled;      //resolve the collision on Y axis

      if(canCollide(first, second) == false)
      {
          linkNeighbors(first, second);
          return false;
      }
      exchangeX = exchangeY = 0;
      depthX = depthY = 0;
      xEnabled = yEnabled = false;
      computeHitPoint(first, second);
      velocityDifX = second.velX - first.velX ;
      velocityDifY = (second.velY) - first.velY;

      // Grows with the square of first.variant: variant 10 gives 1 and variant 100 gives 100; it
      // sets how much of the relative velocity is handed back to second.
      mass = first.variant * first.variant / 100;

      // depthX and depthY estimate how deep the boxes overlap on each axis. Each is signed like the
      // relative velocity, so the ratios compared below come out positive.
      if(hitX > first.x)
      {
          if(velocityDifX < 0)
            depthX = -(first.width - (hitX - first.x)) * 2;
          else
            depthX = second.right - first.left;
      }
      else
      {
          if(velocityDifX < 0)
            depthX = -(first.right - second.left);
          else
            depthX = (first.width - (first.x - hitX)) * 2;
      }

      if(hitY > first.y)
      {
          if(velocityDifY < 0)
            depthY = -(first.height - (hitY - first.y))* 2;
          else
            depthY = second.bottom- first.top;
                
      }
      else
      {
          if(velocityDifY < 0)
            depthY = -(first.bottom - second.top);
          else
            depthY = (first.height - (first.y - hitY))* 2;
      }

      // With no relative speed on X, Y is resolved, and with none on Y, X is. Otherwise the depth
      // to speed ratios, times 100, are compared and the smaller picks X: depthX -30 at
      // velocityDifX -10 gives 300, depthY -80 at velocityDifY -20 gives 400, so X is resolved.
      if(velocityDifX == 0) yEnabled = true;else if(velocityDifY == 0) xEnabled = true;else if((depthX * 100) / velocityDifX <= (depthY * 100)/ velocityDifY )
      xEnabled = true;else yEnabled = true;

      if(xEnabled)
      {
        // The exchange is relative velocity times (100 + mass) times second.range over
        // (first.range + second.range) times 100. With equal ranges, first.velX 10 and second.velX
        // 0: mass 0 gives exchange -5 and both end at 5, while mass 100 gives -10, so first stops
        // and second moves at 10.
        momentumNumerator = velocityDifX * (100 + mass) * second.range;
        momentumDivisor = (first.range + second.range)*100;
        exchangeX = momentumNumerator/momentumDivisor;
        // Adds one unit when the remainder passes half the divisor; Java's remainder carries the
        // numerator's sign, so this fires only for positive numerators.
        if((momentumNumerator % momentumDivisor) > (momentumDivisor >> 1) ) exchangeX += momentumNumerator > 0 ? 1 :-1;
        second.velX = (short)(exchangeX - velocityDifX * mass / 100 + first.velX );
        first.velX = (short)(exchangeX + first.velX );
      }
      if(yEnabled)
      {
        momentumNumerator = velocityDifY * (100 + mass) * second.range;
        momentumDivisor = (first.range + second.range)*100;
        exchangeY = momentumNumerator/momentumDivisor;
        if((momentumNumerator % momentumDivisor) > (momentumDivisor >> 1)) exchangeY += momentumNumerator > 0 ? 1 :-1;
        int secondExchangeY = (exchangeY - velocityDifY * mass / 100);
        
        // A second unit flagged 0x8000, set on detached and absolute units, keeps its Y velocity
        // here; collideWithCandidates restores its X velocity afterwards.
        if((second.flags & 0x8000) == 0)
          second.velY = (short)(secondExchangeY + first.velY);
        first.velY = (short)(exchangeY + first.velY);
      }
      // Hit point first, then the link, so the point lands in the slot the link fills.
      recordHit(first, second);
      linkNeighbors(first, second);
      }catch(Exception e){System.out.println("Err->Collision"+e);}
      return true;
    }
    /**
     * Both units need flag 0x200. The test is one-sided: a second unit with 0x4000 is refused
     * unless first has 0x800, and at least one of the two must carry 0x400. First 0x200|0x400 and
     * second 0x200 collide, but adding 0x4000 to second lets them pass through each other.
     */
    private static boolean canCollide(GameUnit first, GameUnit second) {
       if((first.flags & 0x200) != 0 && (second.flags & 0x200) != 0)
       {
           if((first  .flags & 0x800 ) == 0 && (second.flags & 0x4000) != 0)return false;
           if((first  .flags & 0x400  ) == 0 && (second.flags & 0x400) == 0)return false;
           return true;
       }
       return false;
    }
    /**
     * Sets hitX and hitY near the centre of the overlap of two boxes. firstToLeft counts how many
     * of first's top and bottom edges stick out past second's when first's left edge lies right of
     * second's; firstToRight does the same when first's right edge lies left of second's. First
     * 100..200 by 0..100 against second 150..300 by 50..120 gives firstToRight 1, hitX 175 and
     * hitY 75.
     */
    private static void computeHitPoint(GameUnit first, GameUnit second) {
        int firstToLeft,firstToRight;
        firstToLeft = firstToRight = 0;
      if(first.left > second.left)
      {
        if(first.top < second.top) firstToLeft+=1;
        if(first.bottom > second.bottom) firstToLeft+=1;
      }                                                                                     
      if(first.right < second.right)
      {
        if(first.top < second.top) firstToRight+=1;
        if(first.bottom > second.bottom) firstToRight+=1;
      }
      if(firstToLeft == 1 && firstToRight == 1)//----|        |---
      {
          hitX = (first.left+first.right)/2;
          if(first.top < second.top)
            hitY = (first.bottom + second.top)/2;
          else hitY = (first.top + second.bottom)/2;
      }
      else if(firstToLeft == 1)//----|        |
      {
          hitX = (first.left+second.right)/2;
          if(first.top < second.top)
            hitY = (first.bottom + second.top)/2;
          else hitY = (first.top + second.bottom)/2;
      }
      else if(firstToRight == 1 )// |        |---
      {
          hitX = (first.right+second.left)/2;
          if(first.top < second.top)
            hitY = (first.bottom + second.top)/2;
          else hitY = (first.top + second.bottom)/2;
      }
      else if(firstToLeft == 2 && firstToRight == 2)//        |<--->|
      {
          hitX = (first.left + first.right)/2;
          hitY = (second.top + second.bottom)/2;
      }
      else if(firstToLeft == 2)//        |<-'first'->|
      {
          hitX = (first.left + second.right)/2;
          hitY = (second.top+second.bottom)/2;
      }
      else if(firstToRight == 2)//        |<-'first'->|
      {
          hitX = (first.right + second.left)/2;
          hitY = (second.top+second.bottom)/2;
      }
      else if(first.left <= second.left && first.right >= second.right)//          ---|first|---
      {
          if(first.top < second.top)
          hitY = (second.top + first.bottom)/2;
          else
              if(first.bottom > second.bottom)
                hitY = (first.top + second.bottom)/2;
              else hitY = (first.top + first.bottom)/2;
          
          hitX = (second.right+second.left)/2;
      }
      else if(first.left < second.left)//           ----|first|----
      {
          hitX = (second.left + first.right)/2;
          hitY = (first.top + first.bottom)/2;
      }
      else if(first.right > second.right)
      {
          hitX = (second.right + first.left)/2;
          hitY = (first.top + first.bottom)/2;
      }
      else if(first.left > second.left && first.right < second.right)
      {
          hitX = (first.left + first.right)/2;
          hitY = (first.top + first.bottom)/2;
      }
    }

    /**
     * One simulation step centred on (x, y): rebuild the per-step lists, move and collide local
     * units, then move and link visible logic objects. Several phases have their own try, so a
     * failure in one is logged and later phases run with whatever was built so far.
     */
    public static void update(int x, int y)
    {
      try
      {
        // Every per-step list and pool index restarts from zero, so neighbor and hit rows handed
        // out in the last update are reused.
        localCount = 0;
        absoluteCount = 0;
        detachedCount = 0;
        localLogicCount = 0;
        collisionCount = 0;
        neighborPoolIndex = 0;
        hitIndex = 0;
      viewMinX = x - viewHalfWidth;
      viewMaxX = x + viewHalfWidth;
      viewMinY = y - viewHalfHeight;
      viewMaxY = y + viewHalfHeight;
      farMinX = x - farHalfWidth;
      farMaxX = x + farHalfWidth;
      farMinY = y - farHalfHeight;
      farMaxY = y + farHalfHeight;
      int i=0;
      try{
            // Bounds are refreshed first so the far window test uses each unit's current position.
            for(;i< movingCount;i++)
            {
              GameUnit gameObject = movingObjects[i];
              gameObject.updateBounds();
              if(overlaps(gameObject.left ,gameObject.right , gameObject.top , gameObject.bottom , farMinX , farMaxX
                    , farMinY , farMaxY))
                    {
                         addLocal(gameObject);
                    }
            }
            // Units outside the view become detached and units with flag 16384 become absolute;
            // both groups get flag 32768 (0x8000) and lose their neighbor and hit arrays. The last
            // entry is swapped into the hole and i2 is stepped back so that entry is examined too.
            for(int i2=0;i2 < localCount ;i2++)
            {
                GameUnit local = localObjects[i2];
                if(!overlaps(local.left , local.right , local.top , local.bottom , viewMinX , viewMaxX ,viewMinY , viewMaxY ))
                {// detach objects outside the view
                    detachedObjects[detachedCount] = local;
                    detachedCount++;
                    localObjects[i2] = localObjects[localCount-1];
                    localCount--;
                    i2--;
                    local.setFlag(32768);
                    local.collided = null;
                    local.otherXs = null;
                    local.otherYs = null;
                    continue;
                }
                if(local.hasFlag(16384))
                {
                    absoluteObjects[absoluteCount] = local;
                    absoluteCount++;
                    localObjects[i2] = localObjects[localCount-1];
                    localCount--;
                    i2--;
                    local.setFlag(32768);
                    local.collided = null;
                    local.otherXs = null;
                    local.otherYs = null;
                    continue;
                }
                // Clearing 32768 lets resolveCollision change this unit's velocity when another
                // unit hits it.
                local.clearFlag(32768);
            }
          // Visible fixed units are appended to the local list after the moving ones, so they are
          // integrated and collided as well; fixed units outside the view are removed for good.
          for(i=0 ;i < fixedCount;i++)
          {
              GameUnit tile = fixedObjects[i];
              tile.updateBounds();
              if(overlaps(tile.left , tile.right , tile.top , tile.bottom , viewMinX , viewMaxX ,viewMinY , viewMaxY ))
              {
                  addLocal(tile);
              }
              else
              {
                fixedObjects[i] = fixedObjects[fixedCount - 1];
                fixedCount--;
                i--;
              }
          }
      }
      catch(Exception error)
      {
           System.out.println("Err->Ph_Manager->Update->create massive "+error);
      }
      try
      {
          // Logic objects are tested with their stored box edges, which the logic phase at the end
          // shifts; moving logic objects outside the view simply stay registered.
          for(i=0 ; i < movingLogicCount ; i++)
          {
              GameObject logic = movingLogicObjects[i];
              if(overlaps(logic.left , logic.right , logic.top , logic.bottom , viewMinX , viewMaxX,viewMinY , viewMaxY ))
                     addLocalLogic(logic);
          }
          for(i=0 ; i < logicCount ; i++)
          {
                  GameObject logic = logicObjects[i];
                  if(overlaps(logic.left , logic.right , logic.top , logic.bottom , viewMinX , viewMaxX, viewMinY , viewMaxY ))
                         addLocalLogic(logic);
                  else 
                  {
                      // Leaving the view unregisters a logic object, so a pooled one becomes free
                      // for spawnLogic, and a caller must call addLogic again to keep it.
                      logic.clearFlag(1);
                      logicObjects[i] = logicObjects[logicCount - 1];
                      logicCount--;
                      i--;
                  }
          }
      }catch(Exception e)
      {
           System.out.println("Err->Ph_Manager->Update->create logic massive "+e);
      }

          // Each unit and logic object in this step's lists gets a cleared neighbor count and, by
          // flag, fresh neighbor and hit rows; detached units had theirs removed above.
          for(i=0 ; i != localCount ; i++)
              {
                  GameUnit obj = localObjects[i];
                  obj.collidedCount = 0;
                  assignNeighbors(obj);
                  assignHitArrays(obj);
              }
          for(i=0 ; i != absoluteCount ; i++)
              {
                  GameUnit obj = absoluteObjects[i];
                  obj.collidedCount = 0;
                  assignNeighbors(obj);
                  assignHitArrays(obj);
              }
            for(i=0 ; i != localLogicCount ; i++)
              {
                  GameObject obj = localLogicObjects[i];
                  obj.collidedCount = 0;
                  assignNeighbors(obj);
              }
      try
      {
          for(i=0; i < localCount ;i++)
          {
                GameUnit gameObject = localObjects[i];
                collisionCount = 0;

                    // Flag 4 adds gravity, and force is added to velocity on every step, so force
                    // acts as a constant acceleration.
                    if((gameObject.flags & 4) != 0)
                    { gameObject.velX += gravityX; gameObject.velY += gravityY; }
                    gameObject.velX += gameObject.forceX;
                    gameObject.velY += gameObject.forceY;
                    // area swept by the object during this step
                    int changeLeft = 0,changeRight = 0,changeTop = 0,changeBottom = 0;

                    // The swept box reaches width and height from the centre on each side and
                    // stretches by the velocity in its direction: x 1000, width 50 and velX 30
                    // give 950 to 1080.
                    if(gameObject.velX > 0)
                    {
                      changeLeft = gameObject.x - gameObject.width ;
                      changeRight = gameObject.x + gameObject.velX + gameObject.width ;
                    }else
                    {
                      changeLeft = gameObject.x - gameObject.width + gameObject.velX;
                      changeRight = gameObject.x + gameObject.width ;
                    }
                    if(gameObject.velY > 0)
                    {
                      changeTop = gameObject.y - gameObject.height;
                      changeBottom = gameObject.y + gameObject.velY + gameObject.height;
                    }else
                    {
                      changeTop = gameObject.y - gameObject.height + gameObject.velY;
                      changeBottom = gameObject.y + gameObject.height;
                    }

                    // Only a unit with flag 128 collides with other units, and only with others
                    // that carry 128 too. Local candidates get fresh bounds; detached and absolute
                    // ones use bounds from the start of this update.
                    if(gameObject.hasFlag(128))
                    {
                        for(int i2 = 0; i2 < localCount ;i2++)
                        {
                        if(i == i2)continue;
                        GameUnit collisionTest = localObjects[i2];
                        collisionTest.updateBounds();
                        if(overlaps(changeLeft , changeRight , changeTop  , changeBottom , collisionTest.left , collisionTest.right , collisionTest.top  , collisionTest.bottom ) && collisionTest.hasFlag(128))
                            addCollisionCandidate(collisionTest);
                        }
                        for(int i2 = 0; i2 != detachedCount ;i2++)
                        {
                        GameUnit collisionTest = detachedObjects[i2];
                        if(overlaps(changeLeft , changeRight , changeTop  , changeBottom , collisionTest.left , collisionTest.right , collisionTest.top  , collisionTest.bottom ) && collisionTest.hasFlag(128))
                            addCollisionCandidate(collisionTest);
                        }
                        for(int i2 = 0; i2 != absoluteCount ;i2++)
                        {
                        GameUnit collisionTest = absoluteObjects[i2];
                        if(overlaps(changeLeft , changeRight , changeTop  , changeBottom , collisionTest.left , collisionTest.right , collisionTest.top  , collisionTest.bottom ) && collisionTest.hasFlag(128))
                            addCollisionCandidate(collisionTest);
                        }
                   }
                    if((gameObject.flags & 0x20) != 0)
                    {
                    // Pool counts restart for each unit, so every mover reuses the same tile
                    // units, repositioned over its own cells.
                    resetPoolCounts();
                    try{

                    int columnMin = changeLeft / cellWidth;
                    if(columnMin < 0)columnMin = 0;
                    // These continue statements skip the rest of the loop body, so a unit whose
                    // swept box lies wholly off the map does not move this step, even with no
                    // candidates.
                    if(columnMin > tileMap[0].length -1) continue;
                    int columnMax = changeRight / cellWidth;
                    columnMax++;
                    if(columnMax > tileMap[0].length) columnMax = tileMap[0].length;
                    if(columnMax<0)continue;
                    int rowMin = changeTop/cellHeight;
                    if(rowMin < 0)rowMin=0;
                    if(rowMin > tileMap.length -1) continue;
                    int rowMax = changeBottom / cellHeight;
                    rowMax ++;
                    if(rowMax > tileMap.length -1) rowMax = tileMap.length;
                    if(rowMax<0)continue;

                    for(int column=columnMin ; column != columnMax ; column++)
                      for(int row=rowMin ; row != rowMax ; row++)
                       {
                          GameUnit local;
                          if((local = takeTileObject(column , row))!= null)
                          {
                             local.x = column*cellWidth + cellWidth / 2 + local.forceX;
                             local.y = row*cellHeight + cellHeight / 2 + local.forceY;
                             local.updateBounds();
                             addCollisionCandidate(local);
                          }
                     }
                     }catch(Exception e){System.out.println("Err->Update->Generate Ekuivalent map object "+e);}
                  }
                   // Candidates only mark possible contact; with none, the full velocity is
                   // applied in one go.
                   if(collisionCount == 0){
                       gameObject.x += gameObject.velX;
                       gameObject.y += gameObject.velY;
                   }else if(collisionCount > 0)
                   {
                       // move along each axis separately and undo the step on collision
                       short testVelY = gameObject.velY;
                       short testVelX = gameObject.velX;
                       gameObject.x += testVelX;
                       gameObject.updateBounds();
                       // resolveCollision may already have changed velX, but the undo uses the
                       // velocity saved before the test, so the unit returns exactly to its
                       // starting x.
                       if(collideWithCandidates(gameObject))gameObject.x -= testVelX;
                       gameObject.y += testVelY;
                       gameObject.updateBounds();
                       if(collideWithCandidates(gameObject))
                       {
                          gameObject.y -= testVelY;
                          gameObject.updateBounds();
                       }
                   }
           }
      }
      catch(Exception error)
      {
          System.out.println("Err->Update->PhCollision "+error);
      }
      try
      {
            // Logic objects have no centre here: flag 4 adds gravity to velocity and the box edges
            // themselves are shifted; force is not applied.
            for(i=0 ; i < localLogicCount;i++)
            {
                    GameObject logicObj = localLogicObjects[i];
                    if((logicObj.flags & 4) != 0)
                    {
                        logicObj.velX += gravityX;
                        logicObj.velY += gravityY;
                    }

                    logicObj.left += logicObj.velX;
                    logicObj.right += logicObj.velX;
                    logicObj.top += logicObj.velY;
                    logicObj.bottom += logicObj.velY;
                }
             // Each flag 64 logic object links with every later overlapping flag 64 logic object,
             // so each pair is linked once.
             for(i=0 ; i < localLogicCount ;i++)
                {
                    GameObject check1;
                    if((check1 = localLogicObjects[i]).hasFlag(64))
                    {

                        for(int i2=i+1 ; i2 < localLogicCount ;i2++)
                        {
                            GameObject check2 = localLogicObjects[i2];
                            if(!overlaps(check1.left , check1.right , check1.top , check1.bottom , check2.left , check2.right , check2.top , check2.bottom ))continue;
                            
                            if(check2.hasFlag(64))
                                 linkNeighbors(check1 , check2);
                        }

                    }
                    // Flag 128 logic objects link with overlapping local and absolute units
                    // carrying flag 64, using those units' box fields as they stand after the
                    // movement phase.
                    if(check1.hasFlag(128))
                    {

                        for(int i2=0 ; i2 < localCount ;i2++)
                        {
                            GameObject check2 = localObjects[i2];
                            if(!overlaps(check1.left , check1.right , check1.top , check1.bottom , check2.left , check2.right , check2.top , check2.bottom ))continue;

                            if(check2.hasFlag(64))
                                 linkNeighbors(check1 , check2);
                        }
                        for(int i2=0 ; i2 < absoluteCount ;i2++)
                        {
                            GameObject check2 = absoluteObjects[i2];
                            if(!overlaps(check1.left , check1.right , check1.top , check1.bottom , check2.left , check2.right , check2.top , check2.bottom ))continue;

                            if(check2.hasFlag(64))
                                 linkNeighbors(check1 , check2);
                        }

                    }
                    // Flag 32 logic objects link with each tile unit their box overlaps; these are
                    // shared pooled instances that the next scan repositions.
                    if(check1.hasFlag(32))
                    {
                    resetPoolCounts();
                    try
                    {

                    int columnMin = check1.left / cellWidth;
                    if(columnMin < 0)columnMin = 0;
                    // Here continue only ends this object's tile scan, which is its last step
                    // anyway.
                    if(columnMin > tileMap[0].length -1) continue;
                    int columnMax = check1.right / cellWidth;
                    columnMax++;
                    if(columnMax > tileMap[0].length) columnMax = tileMap[0].length;
                    if(columnMax<0)continue;
                    int rowMin = (check1.top)/cellHeight;
                    if(rowMin < 0)rowMin=0;
                    if(rowMin > tileMap.length -1) continue;
                    int rowMax = check1.bottom / cellHeight;
                    rowMax ++;
                    if(rowMax > tileMap.length -1) rowMax = tileMap.length;
                    if(rowMax<0)continue;

                    for(int column=columnMin ; column != columnMax ; column++)
                      for(int row=rowMin ; row != rowMax ; row++)
                       {
                          GameUnit local;
                          if((local = takeTileObject(column , row))!= null)
                          {
                            local.x = column*cellWidth + cellWidth / 2 + local.forceX;
                            local.y = row*cellHeight + cellHeight / 2 + local.forceY;
                            local.updateBounds();
                            if(!overlaps(check1.left , check1.right , check1.top , check1.bottom , local.left , local.right , local.top , local.bottom ))continue;
                            linkNeighbors(check1, local);
                          }
                     }
                     }catch(Exception e){System.out.println("Err->Update->Generate Ekuivalent map object "+e);}
                   }
                }

      }catch(Exception error)
      {
          System.out.println("Err->Update->LogicCollision "+error);
      }
      }catch(Exception error)
      {
          System.out.println("Err->Ph_Manager->Update "+error);
      }
    }
    /**
     * Edges are inclusive, so boxes that only touch count as overlapping: 0..10 and 10..20
     * overlap.
     */
    private static boolean overlaps(int xMin, int xMax, int yMin , int yMax, int x1Min, int x1Max, int y1Min, int y1Max)
    {
            if( xMin   <= x1Max && xMax   >= x1Min
             && yMin   <= y1Max && yMax   >= y1Min
               )return true;
            return false;
    }
    /**
     * Integer.MIN_VALUE has no positive counterpart in int, so it comes back unchanged and
     * negative.
     */
    public static final int abs(int value)
    {
         if(value < 0)return -value;else return value;
    }
    public static final int absDiff(int first,int second)
    {
        return abs(first-second);
    }
    /**
     * Euclidean distance, with the root taken by GameCanvas.integerSqrt.
     */
    private static int distance(int x1, int y1, int x2, int y2)
    {
        return GameCanvas.integerSqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    // integer square root: scales large values down by 4 per step, then Newton iteration
    public static final int isqrt(int value)
    {
      // A negative argument is treated as its magnitude.
      if(value < 0)value = -value;
      int shift = 0;
      // Dividing by 4 halves the root, so each step is undone by one left shift at the end, at the
      // cost of the low bits dropped here. For 1,000,000, two steps reach 62,500, whose root 250
      // shifted left by 2 gives 1000.
      for(;value > 65536;)
        {
          value >>= 2;
          shift++;
        }
      // Newton's method from 1 stops once root squared exceeds the value by at most 1; for 0 the
      // first pass already gives 0.
      int root = 1;
      do
        {
          root = value / root + root;
          root >>= 1;
        }
       while(root * root - value > 1);
      return root << shift;
    }


}
