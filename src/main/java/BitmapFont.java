/**
 * Draws text from one strip image that holds every glyph side by side, and measures and word-wraps
 * text using the same per-glyph widths. The constructor turns the width table into each glyph's
 * left edge within the strip. Drawing looks up each character in glyphChars, clips to that glyph's
 * cell, and draws the whole strip shifted so that only the glyph shows. Tracking is subtracted
 * from each advance, both when drawing and when wrapping. Characters with no entry in glyphChars
 * are skipped when drawing and measuring.
 */
public final class BitmapFont {
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private byte glyphHeight;
    private char[] glyphChars;
    private short imageIndex;
    private int tracking;

    public BitmapFont(short imageIndex, byte[] widthData, byte height, char[] charData) {
        this.imageIndex = imageIndex;
        this.glyphWidths = widthData;
        this.glyphHeight = height;
        this.glyphChars = charData;
        this.glyphOffsets = new short[widthData.length];

        // Offsets are running sums of the preceding widths: widths {3, 5, 4} give offsets {0, 3,
        // 8}. Index 0 keeps the 0 it gets when the array is created.
        for (int i = 1; i < widthData.length; i++) {
            this.glyphOffsets[i] += this.glyphOffsets[i - 1] + widthData[i - 1];
        }
    }

    public final void drawString(ImageRenderer img, int x, int y, String text) {
        this.drawChars(img, x, y, text.toCharArray(), 0, text.length());
    }

    public final void drawChars(ImageRenderer img, int x, int y, char[] chars, int offset, int length) {
        int currentX = 0;
        // length acts as an end index here, so the characters from offset through length - 1 are
        // drawn.
        for (int i = offset; i < length; i++) {
            int charIndex = this.indexOfChar(chars[i]);
            if (charIndex != -1) {
                img.setClipRect(x + currentX, y, this.glyphWidths[charIndex], this.glyphHeight);
                // Shifting the strip left by the glyph's offset puts that glyph's column at x +
                // currentX, and the clip set just above hides its neighbours.
                img.drawImage(this.imageIndex, (x + currentX) - this.glyphOffsets[charIndex], y);
                // Positive tracking pulls glyphs closer: a width of 5 with tracking 1 advances 4
                // pixels.
                currentX += this.glyphWidths[charIndex] - tracking;
            }
        }
        // Restores the clip to the full 176 by 208 area, so later drawing is not confined to the
        // last glyph's cell.
        img.setClipRect(0, 0, 176, 208);
    }

    public final void drawStringAligned(ImageRenderer img, int x, int y, String text, byte align) {
        this.drawCharsAligned(img, x, y, text.toCharArray(), 0, text.length(), align);
    }

    public final void drawCharsAligned(ImageRenderer img, int x, int y, char[] chars, int offset, int length, byte align) {
        // Align 1 centres the text on x and align 2 puts its right edge at x; any other value
        // draws left-aligned from x.
        switch (align) {
            case 1:
                x -= this.measureRange(chars, offset, length) / 2;
                break;
            case 2:
                x -= this.measureRange(chars, offset, length);
                break;
        }
        this.drawChars(img, x, y, chars, offset, length);
    }

    /**
     * Linear search that returns the first matching index, or -1 when the font has no glyph for c.
     */
    private int indexOfChar(char c) {
        for (int i = 0; i < this.glyphChars.length; i++) {
            if (this.glyphChars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 for a character the font lacks, and measureRange skips such characters.
     */
    public final int charWidth(char c) {
        int index = this.indexOfChar(c);
        if (index != -1) {
            return this.glyphWidths[index];
        }
        return -1;
    }

    public final int measureChars(char[] chars) {
        return this.measureRange(chars, 0, chars.length);
    }

    public final int measureRange(char[] chars, int offset, int length) {
        int totalWidth = 0;
        for (int i = offset; i < length; i++) {
            int width = this.charWidth(chars[i]);
            if (width != -1) {
                totalWidth += width;
            }
        }
        if (chars.length > 0) {
            totalWidth -= (chars.length - 1) * tracking;
        }
        return totalWidth;
    }

    public final int measureString(String text) {
        return this.measureChars(text.toCharArray());
    }

    public final int getHeight() {
        return this.glyphHeight;
    }

    /**
     * Splits text into lines no wider than maxWidth. It breaks after the last space seen on the
     * line, or mid-word when no space lies past the line's first character, and it always breaks
     * at a newline. The array is changed in place, with each newline turned into a space.
     * breakPoints holds end indices, and each line runs from the previous end.
     */
    public final String[] wrapLines(char[] chars, int maxWidth) {
        int[] breakPoints = new int[chars.length];
        int lineCount = 0;
        int lineStart = 0;
        while (lineStart < chars.length) {
            int lineWidth = 0;
            int lastSpaceIndex = 0;
            int currentIndex = lineStart;
            while (currentIndex < chars.length) {
                if (chars[currentIndex] == '\n') {
                    // For "ab\ncd" this records break 3, and the end 5 is added later, giving the
                    // lines "ab " and "cd".
                    chars[currentIndex] = ' ';
                    breakPoints[lineCount++] = currentIndex + 1;
                    lineStart = currentIndex + 1;
                    break;
                } else {
                    lineWidth += this.charWidth(chars[currentIndex]) - tracking;
                    if (lineWidth > maxWidth) {
                        if (lastSpaceIndex > lineStart) {
                            // Breaking after the space leaves the space at the end of the finished
                            // line.
                            breakPoints[lineCount++] = lastSpaceIndex + 1;
                            lineStart = lastSpaceIndex + 1;
                        } else {
                            // With no usable space, the overflowing character starts the next
                            // line.
                            breakPoints[lineCount++] = currentIndex;
                            lineStart = currentIndex;
                        }
                        break;
                    } else {
                        if (chars[currentIndex] == ' ') {
                            lastSpaceIndex = currentIndex;
                        }
                        currentIndex++;
                    }
                }
            }
            // Reaching the end of the text stops scanning, and the remainder becomes the final
            // line below.
            if (currentIndex == chars.length) {
                break;
            }
        }
        if (lineStart != chars.length) {
            breakPoints[lineCount++] = chars.length;
        }
        String[] lines = new String[lineCount];
        int substringStart = 0;
        for (int i = 0; i < lineCount; i++) {
            int substringEnd = breakPoints[i];
            lines[i] = new String(chars, substringStart, substringEnd - substringStart);
            substringStart = substringEnd;
        }
        return lines;
    }

    public final void setTracking(int trackingValue) {
        tracking = trackingValue;
    }
}
