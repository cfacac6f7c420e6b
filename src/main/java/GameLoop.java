/*
 * Runs the game: one thread updates the current scene at a fixed pace while GameCanvas's thread
 * repaints it. Every entry point into the scene (update, paint, keys, pause and resume) is
 * synchronized on this object, so scene code never runs in two threads at once. Subclasses fill
 * scenes and sceneIndex. stop ends both loops, after which the MIDlet is destroyed.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoop implements Runnable {
    protected byte sceneIndex;
    protected Drawable[] scenes;
    private GameCanvas canvas;
    private ImageRenderer painter;
    private static Random random;
    private int frameDelay = 40;
    private MIDlet midlet;
    protected boolean stopped;
    protected boolean paused;

    public GameLoop(MIDlet midlet, short imageCount, short soundCount) {
        this.midlet = midlet;
        this.canvas = new GameCanvas(this);
        this.painter = new ImageRenderer(imageCount, canvas);
        new SoundManager(soundCount);
    }

    public final void start() {
        // Both threads start before the canvas is made current.
        new Thread(this).start();
        new Thread(canvas).start();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    protected final synchronized void pauseScene() {
        scenes[sceneIndex].pause();
    }

    protected final synchronized void resumeScene() {
        scenes[sceneIndex].resume();
    }

    protected final synchronized void renderScene() {
        scenes[sceneIndex].paint(painter);
    }

    protected final synchronized void keyReleased(int i) {
        scenes[sceneIndex].onKeyReleased(i);
    }

    protected final synchronized void keyPressed(int i) {
        scenes[sceneIndex].onKeyPressed(i);
    }

    protected final synchronized void updateScene() {
        scenes[sceneIndex].update();
    }

    public final void run() {
        while (!stopped) {
            long startTime = System.currentTimeMillis();
            if (!paused) updateScene();
            long elapsed = System.currentTimeMillis() - startTime;
            try {
                // Sleeps only for what remains of the 40 ms frame: an update taking 15 ms is
                // followed by a 25 ms sleep, and a slower update gets no sleep.
                if (elapsed < frameDelay) Thread.sleep(frameDelay - elapsed);
            } catch (Exception ignored) {
            }
        }
        midlet.notifyDestroyed();
    }

    public final GameCanvas getCanvas() {
        return canvas;
    }

    public final ImageRenderer getPainter() {
        return painter;
    }

    public final int getSceneIndex() {
        return sceneIndex;
    }

    // Returns a pseudo-random value from 0 to i - 1.
    public static final int randomBelow(int i) {
        // The generator is seeded once, on first use, from the clock.
        if (random == null) random = new Random(System.currentTimeMillis());
        int result;
        // Draws are taken modulo i + 1 and 0 is rejected, leaving 1 to i before the final
        // subtraction; for i = 2, draws of 1 or 2 return 0 or 1. i must be at least 1, because
        // with 0 every draw is 0 and the loop never ends.
        for (; (result = Math.abs(random.nextInt()) % (i + 1)) == 0; )
            ;
        return result - 1;
    }

    public final void stop() {
        stopped = true;
    }
}
