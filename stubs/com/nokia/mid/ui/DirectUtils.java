/*
 * Stand-in for Nokia's device API, which no registry serves: hands out the DirectGraphics of a
 * Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    public static final DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }
}
