/*
 * Shows a level-picker panel: a randomly chosen background, a framed preview of the current level
 * built from sprite sheets and primitives, one icon per unlocked world, and the stored score for
 * that level. Keys 1 and 3 step the shared currentLevel through 1 to 6 with wraparound and reload
 * the per-level values. Keys 2 and 5 hand the level to MenuScreen.level and switch screens. Stored
 * scores are indexed from zero, so level n reads entry n - 1.
 */
import javax.microedition.lcdui.Canvas;

public final class LevelSelectScreen extends BaseScreen
{
  private int variant;  // which of the 5 background images to use

  public LevelSelectScreen(GameHost host, GameSettings settings) {
    super(host, settings);
    this.state = 4;
    // Reads whatever the static currentLevel already holds, so a level chosen through setLevel
    // must be set before construction.
    loadLevel();
    this.soundEnabled = false;
  }

  public static final void setLevel(int level) {
    currentLevel = level;
  }

  private void loadLevel() {
    // Added to 16 to pick the background image; it is rolled again on every level change.
    this.variant = GameLoop.randomBelow(5);
    this.score = this.scoreStore.getLastScore(currentLevel - 1);
    this.worldIndex = this.scoreStore.getUnlockedWorld(currentLevel - 1);
  }

  public final void update() {
    super.update();
  }

  public final void paint(ImageRenderer r)
  {
    int b = 16 + this.variant;

    r.drawImageClipped(b, 0, 0, 176, 93, 0, 0);
    // The same image fills the lower half through the bottom-measured path, at y = 93 + 93 - 0 -
    // image height.
    r.drawImageAnchored(b, 0, 93, 176, 93, 0, 0, 16384);

    // The clip must be widened to the whole 176 by 208 screen before the panel, because the
    // previous call left it at the lower half.
    r.setClipRect(0, 0, 176, 208);
    r.setColorRgb(255, 255, 255);
    r.drawRect(20, 55, 136, 91);
    r.setColorRgb(0, 0, 0);
    r.drawRect(21, 56, 134, 89);
    r.setColor(16757760);
    r.fillRect(22, 57, 133, 88);

    // Arrow sprites from image 21. The left copy uses the right-edge path and lands at x = 65
    // minus the image width; the right copy shows column 48 at x 159.
    r.drawImageAnchored(21, 7, 95, 10, 13, -48, -2, 8192);
    r.drawImageClipped(21, 159, 95, 10, 13, -48, -2);

    if (currentLevel == 1) {
      r.drawImageClipped(10, 35, 101, 44, 44, 0, -38);
      r.drawImageAnchored(10, 95, 101, 44, 44, 0, -38, 8192);
      r.drawImageClipped(10, 74, 82, 25, 25, -44, -1);
    } else if (currentLevel == 2) {
      r.drawImageClipped(11, 56, 65, 60, 80, 0, 0);
      r.drawImageClipped(11, 76, 59, 20, 6, -68, 0);
      r.drawImageClipped(11, 27, 110, 7, 4, -60, 0);
      r.drawImageClipped(11, 120, 110, 7, 4, -89, 0);
      r.setClipRect(0, 0, 176, 208);
      r.setColorRgb(0, 0, 0);
      r.fillRect(32, 110, 51, 4);
      r.fillRect(89, 110, 31, 4);
    } else if (currentLevel == 3) {
      r.drawImageClipped(12, 62, 128, 53, 12, -122, -38);
      r.drawImageClipped(12, 51, 66, 40, 34, -176, -26);
      r.drawImageClipped(12, 68, 79, 41, 49, -41, 0);
      r.drawImageClipped(12, 68, 94, 41, 20, -82, -38);
    }
    else if (currentLevel == 4) {
      r.drawImageClipped(13, 36, 82, 38, 38, -106, 0);
      r.drawImageClipped(13, 80, 92, 20, 20, -114, -57);

      r.drawImageClipped(13, 105, 82, 38, 38, -106, 0);
      r.setColor(16541985);
      r.setClipRect(0, 0, 176, 208);
      // Three 14-pixel squares in an L shape, at (41,87), (55,87) and (41,101).
      for (int i = 0; i < 3; i++) {
        int dx = 41 + (i % 2 == 0 ? 0 : 14);
        int dy = 87 + (i < 2 ? 0 : 14);
        r.fillRect(dx, dy, 14, 14);
      }
      r.fillTriangle(110, 100, 124, 85, 124, 100); 
      r.fillTriangle(124, 114, 138, 99, 138, 114); 
    } else if (currentLevel == 5) {
      r.drawImageClipped(14, 55, 65, 67, 80, -128, 0);
      r.drawImageClipped(14, 22, 74, 57, 24, -168, -153);
    } else if (currentLevel == 6) {
      r.drawImageClipped(15, 22, 121, 111, 24, -20, -180);
      r.drawImageClipped(15, 24, 93, 36, 39, -176, -57);
      r.drawImageClipped(15, 65, 93, 36, 39, -176, -96);
      r.drawImageClipped(15, 109, 93, 36, 39, -176, -174);
      r.drawImageClipped(15, 105, 57, 16, 49, -213, -139);
      r.drawImageClipped(15, 22, 138, 6, 7, -161, -180);
      for (int i = 0; i < 6; i++) {
        // The source column cycles through 132, 144 and 156 as i goes from 0 to 5, so the three
        // segments repeat twice.
        r.drawImageClipped(15, 33 + i * 16, 138, 11, 7, -132 - i % 3 * 12, -180);
      }
    }

    // One icon per unlocked world, placed 23 pixels apart, each taken from the next 40-pixel
    // column of image 6.
    for (int i = 0; i < this.worldIndex; i++) {
      r.drawImageClipped(6, 32 + i * 23, 9, 40, 46, -(i * 40), 0);
    }

    String str = String.valueOf(this.score);
    // Left-pads to three digits, e.g. 7 becomes 007; values of three or more digits are left
    // unchanged.
    for (int i = 0; i < 3; i++)
      if (str.length() < 3) str = new StringBuffer().append("0").append(str).toString();
    r.drawImageClipped(5, 35, 154, 50, 14, 0, 0);
    this.scoreFont.drawString(r, 91, 154, str);
    drawOverlay(r);
  }

  public final void onKeyPressed(int keyCode) {
    super.onKeyPressed(keyCode);
    switch (keyCode)
    {
    case Canvas.KEY_NUM1:
      // Stepping below 1 wraps to 6 and above 6 wraps to 1; loadLevel then refreshes the score,
      // world count and background.
      currentLevel -= 1;
      if (currentLevel < 1)
        currentLevel = 6;
      loadLevel();
      break;
    case Canvas.KEY_NUM3:
      currentLevel += 1;
      if (currentLevel > 6)
        currentLevel = 1;
      loadLevel();
      break;
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM2:
      // Sounds are stopped before the level is passed on and the host switches to screen 7.
      SoundManager.stopAll();
      MenuScreen.level = currentLevel;
      this.gameHost.setScreen((byte)7);
      break;
    case -6:
      // Key code -6 returns to screen 3 and leaves currentLevel unchanged.
      this.gameHost.setScreen((byte)3);
    }
  }
}
