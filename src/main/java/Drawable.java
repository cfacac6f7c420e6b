/** 
 * Interface for every screen
 * Every screen must implement these methods for rendering and input handling
 */
public interface Drawable
{
  /**
   * Each screen implements these; paint is passed an ImageRenderer whose graphics must already be
   * set.
   */
  public void enter();
  public void pause();
  public void resume();
  public void update();
  public void onKeyReleased(int keyCode);
  public void onKeyPressed(int keyCode);  // Key press event
  public void paint(ImageRenderer renderer); // Render graphics
}
