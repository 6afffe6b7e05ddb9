/** Interface implemented by entities that the EntityManager dispatches to. */
public interface Entity
{
  /**
   * Callbacks used by the EntityManager each frame: draw, update and collision.
   */
  void draw();

  void update();

  void onCollide(Entity e, GameObject o);
}
