/** 
 * Interface untuk setiap screen
 * Semua screen wajib implement method ini untuk rendering dan input handling
 */
public interface Drawable
{
  /**
   * Each screen implements these; paint is passed an ImageRenderer whose graphics must already be
   * set.
   */
  public void update();
  public void show();
  public void hide();
  public void reset();
  public void onKeyReleased(int keyCode);
  public void onKeyPressed(int keyCode);  // Key press event
  public void paint(ImageRenderer renderer); // Render graphics
}
