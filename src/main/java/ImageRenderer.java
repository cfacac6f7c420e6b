/*
 * Wraps a MIDP Graphics and its Nokia DirectGraphics view so screens can draw numbered images,
 * rectangles, lines and filled triangles. Images are fetched lazily by index and cached in an
 * array sized at construction: first as a standalone PNG resource, and from a packed archive when
 * that fails. setGraphics must run before any drawing call, because every draw goes through the
 * stored Graphics, which starts null. Sprite sheets are used by drawing a whole image shifted
 * behind a clip window, so only the wanted region shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRenderer
{
  /**
   * One slot per image index; a null entry means not yet loaded, and getImage tries loading again
   * each time it finds null.
   */
  private Image[] images;
  private Graphics graphics = null;
  private DirectGraphics directGraphics = null;

  protected ImageRenderer(short imageCount, GameCanvas host)
  {
    this.images = new Image[imageCount];
  }

  public final void loadImage(int index)
  {
    try {
      // An image already cached is left alone; the archive path runs only when creating the PNG
      // throws.
      if (this.images[index] == null) {
        this.images[index] = Image.createImage("/" + index + ".png");
        return;
      }
    }
    catch (Exception ex)
    {
      // fall back to the packed archive: an entry count, the offset table, then the image data
      try {
        DataInputStream input = 
          RecordStoreUtil.openResourceStream("/image.dat");
        // The header holds an entry count n followed by n+1 offsets, so entry i spans offsets[i]
        // to offsets[i+1]. For n = 3 and index 1 the byte count is offsets[2] - offsets[1]; an
        // index of n or above stops here.
        int[] offsets = new int[input.readInt() + 1];
        if (index >= offsets.length - 1) {
          input.close();
          return;
        }

        for (int i = 0; i < offsets.length; i++) {
          offsets[i] = input.readInt();
        }

        byte[] data = new byte[offsets[(index + 1)] - offsets[index]];
        // skipBytes counts from the current position, just after the offset table, so offsets are
        // taken relative to the start of the image data.
        input.skipBytes(offsets[index]);
        input.readFully(data);
        input.close();

        this.images[index] = Image.createImage(data, 0, data.length);
      }
      catch (Exception archiveEx)
      {
      }
    }
  }
  private Image getImage(int index) { if (this.images[index] == null) {
      loadImage(index);
    }
    return this.images[index];
  }

  public final int imageWidth(int index) {
    return getImage(index).getWidth();
  }
  public final int imageHeight(int index) {
    return getImage(index).getHeight();
  }
  protected final void setGraphics(Graphics graphics) {
    this.graphics = graphics;
    this.directGraphics = DirectUtils.getDirectGraphics(graphics);
  }
  public final void drawImage(int index, int drawX, int drawY) {
    this.graphics.drawImage(getImage(index), drawX, drawY, 0);
  }
  /**
   * Shows a clipW by clipH window at drawX, drawY; negative offsets select a sprite-sheet region,
   * e.g. offsetX -48 puts image column 48 at drawX.
   */
  public final void drawImageClipped(int index, int drawX, int drawY, int clipW, int clipH, int offsetX, int offsetY) {
    setClipRect(drawX, drawY, clipW, clipH);
    drawImage(index, drawX + offsetX, drawY + offsetY);
  }
  public final void drawRect(int drawX, int drawY, int width, int height) {
    this.graphics.drawRect(drawX, drawY, width, height);
  }
  public final void fillRect(int drawX, int drawY, int width, int height) {
    this.graphics.fillRect(drawX, drawY, width, height); } 
  public final void setClipRect(int drawX, int drawY, int width, int height) {
    // setClip first replaces any earlier clip, so the following clipRect leaves exactly this
    // rectangle rather than its intersection with the previous clip.
    this.graphics.setClip(drawX, drawY, width, height);
    this.graphics.clipRect(drawX, drawY, width, height);
  }
  public final void setColorRgb(int red, int green, int blue) {
    this.graphics.setColor(red, green, blue);
  }
  public final void setColor(int color) {
    this.graphics.setColor(color);
  }
  public final void drawLine(int drawX, int drawY, int endX, int endY) {
    this.graphics.drawLine(drawX, drawY, endX, endY);
  }
  public final void translate(int dx, int dy) {
    this.graphics.translate(dx, dy);
  }

  /**
   * Sorts the vertices by x with three compare-and-swap steps, then fills with vertical lines: one
   * per column from x1 up to x2 between edges 1-2 and 1-3, then one per column from x2 through x3
   * between edges 2-3 and 1-3.
   */
  public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
  {
    int tmpX, tmpY;
    if (x1 > x2)
    {
      tmpX = x1;  x1 = x2;  x2 = tmpX;
      tmpY = y1;  y1 = y2;  y2 = tmpY;
    }
    if (x2 > x3)
    {
      tmpX = x2;  x2 = x3;  x3 = tmpX;
      tmpY = y2;  y2 = y3;  y3 = tmpY;
    }
    if (x1 > x2)
    {
      tmpX = x1;  x1 = x2;  x2 = tmpX;
      tmpY = y1;  y1 = y2;  y2 = tmpY;
    }

    // Doubling the rise, adding one and halving later rounds each edge's y. For edge
    // (110,100)-(124,85), dy12 is -29, so column 13 gets 13 * -29 / 14 / 2 = -13, row 87.
    int dy12 = (y2 - y1) * 2 + 1, dx12 = x2 - x1;
    int dy13 = (y3 - y1) * 2 + 1, dx13 = x3 - x1;
    int dy23 = (y3 - y2) * 2 + 1, dx23 = x3 - x2;

    // A zero-width first edge skips this pass. When the last two vertices share an x, such as
    // (124,85) and (124,100), the second pass is skipped and that column stays unfilled.
    if ((dx12 != 0) && (dx13 != 0)) {
      for (int lx = 0; lx < dx12; lx++) {
        this.graphics.drawLine(lx + x1, lx * dy12 / dx12 / 2 + y1, lx + x1, lx * dy13 / dx13 / 2 + y1);
      }
    }

    if ((dx23 != 0) && (dx13 != 0)) {
      // Runs through lx = dx23 so the x3 column is included; the first pass stops before x2
      // because lx = 0 here draws it. (lx + dx12) measures the 1-3 edge from x1.
      for (int lx = 0; lx <= dx23; lx++)
      this.graphics.drawLine(lx + x2, lx * dy23 / dx23 / 2 + y2, lx + x2, (lx + dx12) * dy13 / dx13 / 2 + y1);
    }
  }

  /**
   * The anchor value goes to DirectGraphics as its manipulation argument, with positional anchor
   * 0. For 8192, x is measured from the clip's right edge: clipX + clipW - offsetX - image width.
   * Any other value keeps x = clipX + offsetX and measures y from the bottom: clipY + clipH -
   * offsetY - image height.
   */
  public final void drawImageAnchored(int index, int clipX, int clipY, int clipW, int clipH, int offsetX, int offsetY, int anchor)
  {
    setClipRect(clipX, clipY, clipW, clipH);
    if (anchor == 8192)
    {
      this.directGraphics.drawImage(getImage(index), clipX - offsetX - getImage(index).getWidth() + clipW, clipY + offsetY, 0, anchor);
      return;
    }
    this.directGraphics.drawImage(getImage(index), clipX + offsetX, clipY - offsetY - getImage(index).getHeight() + clipH, 0, anchor);
  }
}
