/*
 * Shows the game on a Nokia full-screen canvas, centring a fixed 176 by 208 play area and filling
 * the borders with one colour. Its own thread asks for a repaint about every 40 ms unless the game
 * is paused. paint translates by the centring offsets, lets the current scene draw, then fills the
 * margins. Visibility changes and key events are forwarded to the GameLoop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
    private GameLoop game;
    private int frameDelay = 40;
    protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
    private int offsetX;
    private int offsetY;
    private int colour;

    protected GameCanvas(GameLoop game) {
        this.game = game;
    }

    protected final void hideNotify() {
        // paused is set before pauseScene, so the game thread stops updating and this canvas stops
        // repainting.
        this.game.paused = true;
        this.game.pauseScene();
    }

    protected final void showNotify() {
        if (this.game.paused) {
            this.game.paused = false;
            this.game.resumeScene();
        } else {
            // A show with no pause pending sets up centring with a white border.
            this.setCentered(true, 0xFFFFFF);
        }
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(font);
        ImageRenderer renderer = this.game.getPainter();
        renderer.setGraphics(graphics);
        renderer.translate(this.offsetX, this.offsetY);
        this.game.renderScene();
        // Fill the borders around the centred 176x208 play area.
        if (this.offsetY > 0 || this.offsetX > 0) {
            renderer.translate(-this.offsetX, -this.offsetY);
            renderer.setClipRect(0, 0, this.getWidth(), this.getHeight());
            renderer.setColor(this.colour);
        }

        if (this.offsetY > 0) {
            renderer.fillRect(0, 0, this.game.getCanvas().getWidth(), this.offsetY);
            // The bottom band is one pixel taller to cover an odd leftover: a height of 215 gives
            // offsetY 3, and a band starting at row 211 with height 4 reaches row 214.
            renderer.fillRect(0, (208 + this.offsetY), this.game.getCanvas().getWidth(), this.offsetY + 1);
        }

        if (this.offsetX > 0) {
            renderer.fillRect(0, this.offsetY, this.offsetX, 208);
            renderer.fillRect((this.offsetX + 176), this.offsetY, this.offsetX + 1, 208);
        }
    }

    protected final void keyReleased(int key) {
        this.game.keyReleased(key);
    }

    protected final void keyPressed(int key) {
        this.game.keyPressed(key);
    }

    public final void setCentered(boolean centered, int colour) {
        if (centered) {
            // On a screen smaller than the play area the offsets go negative, and paint fills no
            // border.
            this.offsetX = (this.getWidth() - 176) / 2;
            this.offsetY = (this.getHeight() - 208) / 2;
            this.colour = colour;
        } else {
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    public final void run() {
        while (!this.game.stopped) {
            if (!this.game.paused) {
                this.repaint();
                // serviceRepaints blocks until paint returns, so repaint requests do not pile up.
                this.serviceRepaints();
            }

            try {
                Thread.sleep(this.frameDelay);
            } catch (Exception ignored) {
            }
        }
    }
}
