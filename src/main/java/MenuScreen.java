/*
 * Draws and drives the front-end scenes: sound prompt, splash, blinking title, main menu,
 * settings, pause menu, per-level and full instructions, about page and the erase-save question.
 * enter() sets up the font and the item list, update() advances timers and key repeat, paint()
 * draws, and onKeyPressed routes each key to a handler; all of them switch on the host's scene
 * index. A handler either moves selected or calls setScreen on the host, which normally swaps this
 * object for a fresh one. menuItems holds either a short list shown with a cursor or wrapped text
 * lines, and selected is then the cursor row or the first visible line.
 */
import javax.microedition.lcdui.Canvas;

/**
 * One class serves scenes 0 to 10, and every method branches on the host's current scene index.
 * Unless the host state is 2, a new instance is built on each scene change, so selected and the
 * timers start at 0.
 */
public final class MenuScreen
implements Drawable {
    private GameHost gameHost;
    private BitmapFont font;
    /**
     * Scene 1 counts ticks here and moves to scene 2 once the count passes 50, that is on the 51st
     * update. Scene 2 reuses it as a blink phase from 0 to 24.
     */
    private int timer = 0;
    /**
     * Holds selectable labels in scenes 3 to 6 and wrapped text lines in scenes 7 to 9; scenes 0,
     * 1, 2 and 10 never fill it.
     */
    private String[] menuItems;
    /**
     * Is the cursor row in the lists and the first visible line on the text pages. A new instance
     * starts it at 0, so each scene opens at the top.
     */
    private int selected;
    /**
     * Size of the text page box on the 176 by 208 area that the scenes fill; enter() later takes
     * one text row off height.
     */
    private int width = 146;
    private int height = 148;
    /**
     * (176 - 146) / 2 = 15, which centres the text page box horizontally.
     */
    private int offsetX = (176 - this.width) / 2;
    /**
     * This uses the starting height of 148, before enter() shrinks it: (208 - 148) / 2 = 30.
     */
    private int offsetY = (208 - this.height) / 2;
    /**
     * Number of wrapped lines that fit below the title row, set in enter().
     */
    private int visibleRows;
    private GameSettings settings;
    /**
     * Level from 1 to 6 that scene 7 shows and starts, mapped to scenes 12 to 17. Any other value
     * leaves menuItems untouched in renderInstructions and makes Start do nothing.
     */
    public static int level;
    /**
     * Key to repeat, or -9999 once it is released; update() repeats only while it differs from
     * -9999 and repeatTimer is positive.
     */
    private int pendingKey;
    /**
     * Ticks until the held key repeats. Each press sets it to 5, and the repeat is itself a press,
     * so a held key fires at ticks 5, 10, 15 and so on.
     */
    private int repeatTimer;

    public MenuScreen(GameHost gameHost, GameSettings settings) {
        this.gameHost = gameHost;
        this.settings = settings;
    }

    /**
     * The host calls this right after each scene change. It builds the font and the item list
     * for the current scene. Each call takes another row off height, so it expects one call per
     * instance.
     */
    public final void enter() {
        this.font = new BitmapFont((short)2, GameSettings.menuFontWidths, (byte)11, GameSettings.menuFontChars);
        this.font.setTracking(1);
        // One row of font height plus 1 is reserved for the title that drawScrollList puts above
        // the lines. With a font 10 pixels high, height becomes 148 - 11 = 137 and visibleRows
        // becomes 137 / 11 = 12.
        this.height-=this.font.getHeight() + 1;
        this.visibleRows = this.height / (this.font.getHeight() + 1);
        switch (this.gameHost.getSceneIndex()) {
            // Scene 2 builds no list, since any key there leaves for scene 3; it only starts sound
            // 0.
            case 2: {
                SoundManager.play(0, true);
                return;
            }
            case 3: {
                // State 1 is what Back To Title in the pause menu sets, so the main menu then
                // leads with Resume Game. In any other state the list starts at New Game.
                if (this.gameHost.getState() == 1) {
                    this.menuItems = new String[]{"Resume Game", "New Game", "Continue", "Setting", "Instructions", "About"};
                    return;
                }
                this.menuItems = new String[]{"New Game", "Continue", "Setting", "Instructions", "About"};
                return;
            }
            // Scene 4 is reached from the main menu and scene 5 from the pause menu. Both show one
            // row whose suffix reflects whether sound effects are on at that moment.
            case 4: 
            case 5: {
                this.menuItems = new String[]{"Sound"};
                if (SoundManager.isSfxEnabled()) {
                    this.menuItems[0] += " on";
                    return;
                }
                this.menuItems[0] += " off";
                return;
            }
            case 6: {
                this.menuItems = new String[]{"Resume Game", "Setting", "Back To Title"};
                return;
            }
            case 8: {
                // The long help text is wrapped to width - 15 = 131 pixels, giving the lines that
                // the up and down keys page through.
                this.menuItems = this.font.wrapLines("Shake your body right now! These six jam-packed mini games will sweat your fingers. Intensely or even crazily hammer a button to make a man jump and free him from being eaten, to help cut and shave the ever-growing hair and mustache\u2026 Wow! Why do these games come out to be so incredible, fun-packed and wonderful?\n\nHammer the appropriate buttons: Green, Red or Blue to fulfill the goals of each game.\nThe game speed will be gradually elevated if you can access higher levels. The number of heads on the games selecting page counts the number of level-ups that you have achieved.\n\nKeypads of each game:\n\nFlicflac Balls:\nHammer the button to move over the ball. Do not let the ball falls.\n1 (Red): Move to the left.\n2 (Green): No effect.\n3 (Blue): Move to the right.\n\nThe Barber`s:\nHammer the buttons to cut and shave the ever-growing hair and mustache.\n1 (Red): Move scissors to the left.\n2 (Green): Cut.\n3 (Blue): Move scissors to the right.\n\nBang Bang Mole:\nHammer the button to bang the mole only. Do not bang the man or you will lose.\n1 (Red): Bang the left hole.\n2 (Green): Bang the middle hole.\n3 (Blue): Bang the right hole.\n\nLogic Twister:\nSolve the logic formula and hammer the button of the right answer.\n1 (Red): Select Red Man`s answer.\n2 (Green): Select Green Man`s answer.\n3 (Blue): Select Blue Man`s answer.\n\nSwift Slip:\nSlip and evade from the heavy stick by hammering the button.\n1 (Red): Evade from the upper stick.\n2 (Green): Evade from the middle stick.\n3 (Blue): Evade from the lower stick.\n\nAppetizer Beat:\nDo not become an appetizer! Hammer the button to jump over to free the men from being eaten.\n1 (Red): Red Man jumps.\n2 (Green): Green Man jumps.\n3 (Blue): Blue Man jumps.\n".toCharArray(), this.width - 15);
                return;
            }
            case 9: {
                this.menuItems = this.font.wrapLines("Sample Games\nHit Hit Hit\nv.1.0.0\n\nProgram By Sample Games.\n(c) Sample Games 2005.\nAll Rights Reserved.".toCharArray(), this.width - 15);
                return;
            }
            // Scenes 0, 1, 7 and 10 need no list here; scene 7 wraps its text in
            // renderInstructions because that text depends on level.
            default:
            return;
        }
    }

    /**
     * Stops all sound, which resume() restarts for most scenes.
     */
    public final void pause() {
        SoundManager.stopAll();
    }

    public final void resume() {
        // Scenes 5 and 6 sit over a paused game, so resuming them does not restart sound 0.
        if (this.gameHost.getSceneIndex() == 6 || this.gameHost.getSceneIndex() == 5) return;
        SoundManager.play(0, true);
    }

    /**
     * Runs once per tick. It counts the splash and blink timers and drives key repeat.
     */
    public final void update() {
        switch (this.gameHost.getSceneIndex()) {
            case 1: {
                ++this.timer;
                // The check runs after the increment, so from 0 it takes 51 updates before the
                // host switches to scene 2.
                if (this.timer <= 50) return;
                this.gameHost.setScreen((byte)2);
                return;
            }
            case 2: {
                ++this.timer;
                // Keeps the phase in 0 to 24. renderPressAnyKey shows its text for phases 0 to 16,
                // which is 17 of every 25 ticks.
                this.timer%=25;
                return;
            }
            case 8: 
            case 9: {
                // Repeats a held key once the repeat delay has counted down
                if (this.pendingKey == -9999 || this.repeatTimer <= 0) return;
                --this.repeatTimer;
                // The repeat calls onKeyPressed, which sets repeatTimer back to 5, so the cycle
                // continues until onKeyReleased stores -9999.
                if (this.repeatTimer != 0) return;
                this.onKeyPressed(this.pendingKey);
                return;
            }
        }
    }

    public final void paint(ImageRenderer im) {
        // Each case paints its whole scene with no shared background step, so each render method
        // chooses whether to clear the area or draw image 1.
        switch (this.gameHost.getSceneIndex()) {
            case 0: {
                this.renderSoundPrompt(im);
                return;
            }
            case 1: {
                this.renderSplash(im);
                return;
            }
            case 2: {
                this.renderPressAnyKey(im);
                return;
            }
            case 3: {
                this.renderMainMenu(im);
                return;
            }
            case 4: 
            case 5: {
                this.renderSettings(im);
                return;
            }
            case 6: {
                this.renderPaused(im);
                return;
            }
            case 7: {
                this.renderInstructions(im);
                return;
            }
            case 8: {
                this.renderInfoPage(im, "Instructions");
                return;
            }
            case 9: {
                this.renderAbout(im);
                return;
            }
            case 10: {
                this.renderEraseConfirm(im);
            }
        }
    }

    private void renderSoundPrompt(ImageRenderer g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Shift binds more loosely than minus, so y is (208 - fontHeight) / 2, which centres the
        // single line vertically on the 208-pixel area.
        this.font.drawStringAligned(g, 88, 208 - this.font.getHeight() >> 1, "Enable sound?", (byte)1);
        this.drawSoftKeys(g, "Yes", "No");
    }

    private void renderEraseConfirm(ImageRenderer g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Each line's x is (176 - its measured width) / 2. The y value centres a block of two rows
        // plus a 2-pixel gap, and the second line sits 13 pixels lower.
        this.font.drawStringAligned(g, (176 - this.font.measureString("This will erase saved game.")) / 2, (208 - (this.font.getHeight() * 2 + 2)) / 2, "This will erase saved game.", (byte)0);
        this.font.drawStringAligned(g, (176 - this.font.measureString("Are you sure?")) / 2, 13 + (208 - (this.font.getHeight() * 2 + 2)) / 2, "Are you sure?", (byte)0);
        this.drawSoftKeys(g, "Yes", "No");
    }

    private void renderSplash(ImageRenderer im) {
        im.setColorRgb(255, 255, 255);
        im.fillRect(0, 0, 176, 208);
        // Image 0 is centred using the same shift precedence: (176 - width) >> 1 and (208 -
        // height) >> 1.
        im.drawImage(0, 176 - im.imageWidth(0) >> 1, 208 - im.imageHeight(0) >> 1);
    }

    private void renderPressAnyKey(ImageRenderer im) {
        im.drawImage(1, 0, 0);
        if (this.timer > 16) return;
        this.font.drawStringAligned(im, 88, 156, "Press Any Key", (byte)1);
    }

    private void renderMainMenu(ImageRenderer im) {
        im.drawImage(1, 0, 0);
        im.drawImageClipped(21, 46, 155, 20, 17, 0, 0);
        im.drawImageClipped(21, 66, 155, 20, 17, -3, 0);
        im.drawImageClipped(21, 86, 155, 20, 17, -3, 0);
        im.drawImageClipped(21, 106, 155, 24, 17, -8, 0);
        // Only the selected label is drawn, in one slot, so the left and right keys in
        // handleMenuKey cycle through the items in place.
        this.font.drawStringAligned(im, 88, 159, this.menuItems[this.selected], (byte)1);
        im.drawImageAnchored(21, 35, 155, 10, 17, -32, 0, 8192);
        im.drawImageClipped(21, 132, 155, 10, 17, -32, 0);
        this.drawSoftKeys(im, "Select", "Exit");
    }

    private void renderSettings(ImageRenderer im) {
        // Scene 4 lays the frame over background image 1; scene 5 draws the frame without it.
        if (this.gameHost.getSceneIndex() == 4) {
            im.drawImage(1, 0, 0);
        }
        this.drawFrame(im);
        this.drawMenuItems(im, "Setting");
        this.drawSoftKeys(im, "Select", "Confirm");
    }

    private void renderPaused(ImageRenderer im) {
        this.drawFrame(im);
        this.drawMenuItems(im, "PAUSED");
        BaseScreen.instance.drawHeader(im);
        // The pause menu has no right soft key; drawSoftKeys skips a null label.
        this.drawSoftKeys(im, "Select", null);
    }

    private void drawFrame(ImageRenderer im) {
        // For scenes 4 to 6, head moves the top edge down 20 and tail shortens the box by 40, so
        // the bottom edge rises by 20. For example, the rectangle then spans y 46 to 161 with its
        // bottom line at 162, against 26 to 181 and 182 otherwise.
        int head = 0;
        int tail = 0;
        if (this.gameHost.getSceneIndex() == 4 || this.gameHost.getSceneIndex() == 5 || this.gameHost.getSceneIndex() == 6) {
            head = 20;
            tail = 40;
        }
        im.setColorRgb(255, 255, 255);
        im.drawRect(11, 26 + head, 153, 155 - tail);
        im.setColor(6684740);
        im.drawLine(13, 25 + head, 163, 25 + head);
        im.drawLine(13, 182 - head, 163, 182 - head);
        im.drawLine(10, 27 + head, 10, 179 - head);
        im.drawLine(165, 27 + head, 165, 179 - head);
        im.setColor(1157887);
        im.fillRect(12, 27 + head, 152, 153 - tail);
        im.setColor(1136127);
        im.drawLine(15, 180 - head, 161, 180 - head);
        im.drawImageClipped(21, 10, 25 + head, 10, 10, 0, 0);
        im.drawImageClipped(21, 156, 25 + head, 10, 10, -22, 0);
        im.drawImageClipped(21, 10, 173 + head - tail, 10, 10, 0, -7);
        im.drawImageClipped(21, 156, 173 + head - tail, 10, 10, -22, -7);
    }

    private void drawMenuItems(ImageRenderer im, String title) {
        int spaceBetween = 5;
        int headingPadding = 16;
        // This is the height of all rows plus the title, counting a 5-pixel gap per row. With 3
        // rows and a 10-pixel font it is 30 + 15 + 10 = 55, so offset = (158 - 55) / 2 = 51.
        int menuHeight = this.menuItems.length * this.font.getHeight() + this.menuItems.length * spaceBetween + this.font.getHeight();
        int offset = (158 - menuHeight) / 2;
        this.font.drawStringAligned(im, 88, offset + 25, new StringBuffer().append("- ").append(title).append(" -").toString(), (byte)1);
        // The cursor uses the same 16-pixel row step as the labels below, so it lines up with the
        // selected row.
        im.drawImageClipped(21, 20, offset + 25 + headingPadding + this.selected * headingPadding, 6, 9, -42, -4);
        // An empty list still gets its title and cursor, and no row.
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.font.drawStringAligned(im, 88, offset + 25 + headingPadding + i * headingPadding, this.menuItems[i], (byte)1);
        }
    }

    private void renderInfoPage(ImageRenderer im, String title) {
        im.drawImage(1, 0, 0);
        this.drawFrame(im);
        // Uses the box at offsetX 15 and offsetY 30, with the height trimmed in enter().
        this.drawScrollList(im, this.offsetX, this.offsetY, this.width, this.height, title);
        this.drawSoftKeys(im, null, "Back");
    }

    private void renderInstructions(ImageRenderer im) {
        // Runs on every paint, so the chosen level's text is rewrapped each frame rather than once
        // in enter().
        switch (MenuScreen.level) {
            case 1: {
                this.menuItems = this.font.wrapLines("Flicflac Balls:\nHammer the button to move over the ball. Do not let the ball falls.\n1 (Red): Move to the left.\n2 (Green): No effect.\n3 (Blue): Move to the right.\n".toCharArray(), this.width - 15);
                break;
            }
            case 2: {
                this.menuItems = this.font.wrapLines("The Barber`s:\nHammer the buttons to cut and shave the ever-growing hair and mustache.\n1 (Red): Move scissors to the left.\n2 (Green): Cut.\n3 (Blue): Move scissors to the right.\n".toCharArray(), this.width - 15);
                break;
            }
            case 3: {
                this.menuItems = this.font.wrapLines("Bang Bang Mole:\nHammer the button to bang the mole only. Do not bang the man or you will lose.\n1 (Red): Bang the left hole.\n2 (Green): Bang the middle hole.\n3 (Blue): Bang the right hole.\n".toCharArray(), this.width - 15);
                break;
            }
            case 4: {
                this.menuItems = this.font.wrapLines("Logic Twister:\nSolve the logic formula and hammer the button of the right answer.\n1 (Red): Select Red Man`s answer.\n2 (Green): Select Green Man`s answer.\n3 (Blue): Select Blue Man`s answer.\n".toCharArray(), this.width - 15);
                break;
            }
            case 5: {
                this.menuItems = this.font.wrapLines("Swift Slip:\nSlip and evade from the heavy stick by hammering the button.\n1 (Red): Evade from the upper stick.\n2 (Green): Evade from the middle stick.\n3 (Blue): Evade from the lower stick.\n".toCharArray(), this.width - 15);
                break;
            }
            case 6: {
                this.menuItems = this.font.wrapLines("Appetizer Beat:\nDo not become an appetizer! Hammer the button to jump over to free the men from being eaten.\n1 (Red): Red Man jumps.\n2 (Green): Green Man jumps.\n3 (Blue): Blue Man jumps.\n".toCharArray(), this.width - 15);
            }
        }
        this.drawFrame(im);
        this.drawScrollList(im, this.offsetX, this.offsetY, this.width, this.height, "Instructions");
        // handleScrollKey starts the level on -6 and returns to level select on -7.
        this.drawSoftKeys(im, "Start", "Back");
    }

    private void renderAbout(ImageRenderer im) {
        this.renderInfoPage(im, "About");
    }

    /**
     * The title goes at y + 2, and each line is placed one row lower per step from selected, up to
     * visibleRows lines. '^' is drawn when selected is above 0, and '@' while lines remain below.
     * For example, 30 lines and 12 rows let selected run from 0 to 18, the same limit the scroll
     * handlers use. With fewer lines than rows the limit is negative, so selected stays 0 and '@'
     * never shows.
     */
    private void drawScrollList(ImageRenderer im, int x, int y, int w, int h, String title) {
        this.font.drawStringAligned(im, 88, y + 2, new StringBuffer().append("- ").append(title).append(" -").toString(), (byte)1);
        for (int i = this.selected; i < this.selected + this.visibleRows && i < this.menuItems.length; ++i) {
            this.font.drawString(im, x + 4, y + 4 + (i - this.selected) * (this.font.getHeight() + 1) + (this.font.getHeight() + 1), this.menuItems[i]);
        }
        if (this.selected > 0) {
            this.font.drawString(im, x + w - 10, y + this.font.getHeight() + 1, "^");
        }
        if (this.selected < this.menuItems.length - this.visibleRows) {
            this.font.drawString(im, x + w - 10, y + h - 10 + this.font.getHeight() + 1, "@");
        }
    }

    /**
     * A null label leaves that side empty. Outside scenes 0 and 10, each label sits on a button
     * built from three slices of image 21 and is centred in a 38-pixel span. A 20-pixel label
     * therefore starts at 3 + 9 = 12 on the left and is placed at 176 - 12 = 164 on the right.
     * Scenes 0 and 10 show bare text at x 3 and 173, one pixel lower.
     */
    private void drawSoftKeys(ImageRenderer c, String left, String right) {
        if (left != null) {
            if (this.gameHost.getSceneIndex() != 0 && this.gameHost.getSceneIndex() != 10) {
                c.drawImageClipped(21, 0, 191, 16, 17, 0, 0);
                c.drawImageClipped(21, 16, 191, 11, 17, -4, 0);
                c.drawImageClipped(21, 27, 191, 16, 17, -16, 0);
                this.font.drawString(c, 3 + (38 - this.font.measureString(left)) / 2, 208 - this.font.getHeight() - 2, left);
            } else {
                this.font.drawString(c, 3, 208 - this.font.getHeight() - 1, left);
            }
        }
        if (right == null) return;
        if (this.gameHost.getSceneIndex() != 0 && this.gameHost.getSceneIndex() != 10) {
            c.drawImageClipped(21, 133, 191, 16, 17, 0, 0);
            c.drawImageClipped(21, 149, 191, 11, 17, -4, 0);
            c.drawImageClipped(21, 160, 191, 16, 17, -16, 0);
            this.font.drawStringAligned(c, 176 - (3 + (38 - this.font.measureString(right)) / 2), 208 - this.font.getHeight() - 2, right, (byte) 2);
            return;
        }
        this.font.drawStringAligned(c, 173, 208 - this.font.getHeight() - 1, right, (byte)2);
    }

    @Override
    public final void onKeyReleased(int code) {
        // Stops the key repeat that update() drives in scenes 8 and 9.
        this.pendingKey = -9999;
    }

    @Override
    public final void onKeyPressed(int code) {
        // Recorded before dispatch so update() can repeat it after 5 ticks. It is set in every
        // scene, but only scenes 8 and 9 repeat.
        this.pendingKey = code;
        this.repeatTimer = 5;
        switch (this.gameHost.getSceneIndex()) {
            case 0: {
                this.handleSplashKey(code);
                return;
            }
            case 1: {
                // Keys are ignored while the splash runs, since update() moves on by itself.
                return;
            }
            // Any key leaves the title screen for the main menu.
            case 2: {
                this.gameHost.setScreen((byte)3);
                return;
            }
            case 3: {
                this.handleMenuKey(code);
                return;
            }
            case 4: 
            case 5: {
                this.handleSettingKey(code);
                return;
            }
            case 6: {
                this.handlePauseKey(code);
                return;
            }
            case 7: {
                this.handleScrollKey(code);
                return;
            }
            case 8: 
            case 9: {
                this.handleInfoKey(code);
                return;
            }
            case 10: {
                this.handleEraseKey(code);
            }
        }
    }

    /**
     * -6 enables sound effects and -7 disables them; either way the host moves on to scene 1, and
     * any other key is ignored.
     */
    private void handleSplashKey(int code) {
        switch (code) {
            case -7: {
                SoundManager.setSfxEnabled(false);
                this.gameHost.setScreen((byte)1);
                return;
            }
            case -6: {
                SoundManager.setSfxEnabled(true);
                this.gameHost.setScreen((byte)1);
            }
            default: {
                return;
            }
        }
    }

    /**
     * Both answers go to level select at level 1 with sound 0 playing. Only -6 calls resetSettings
     * first, so -7 leaves the settings as they were.
     */
    private void handleEraseKey(int code) {
        switch (code) {
            case -7: {
                LevelSelectScreen.setLevel(1);
                SoundManager.play(0, true);
                this.gameHost.setScreen((byte)11);
                return;
            }
            case -6: {
                this.settings.resetSettings();
                LevelSelectScreen.setLevel(1);
                SoundManager.play(0, true);
                this.gameHost.setScreen((byte)11);
            }
            default: {
                return;
            }
        }
    }

    private void handleMenuKey(int code) {
        // Moving past either end wraps around.
        switch (code) {
            case -3: 
            case Canvas.KEY_NUM4: {
                if (this.selected > 0) {
                    --this.selected;
                    return;
                }
                this.selected = this.menuItems.length - 1;
                return;
            }
            case Canvas.KEY_NUM5: 
            case -6: 
            case -5: {
                // Dispatches on the label text, so these strings must match those set in enter().
                String selectedItem = this.menuItems[this.selected];
                // This item is only listed while state is 1. Setting state 2 first makes setScreen
                // skip building a scene and call enter() on the one already stored for
                // getNextScreen().
                if (selectedItem.equals("Resume Game")) {
                    this.gameHost.setState((byte)2);
                    SoundManager.stopAll();
                    this.gameHost.setScreen(this.gameHost.getNextScreen());
                    return;
                }
                // Clears the state. With no save it goes straight to level select at level 1;
                // otherwise it stops sound and asks first in scene 10.
                if (selectedItem.equals("New Game")) {
                    this.gameHost.setState((byte)0);
                    if (!GameSettings.hasSave) {
                        LevelSelectScreen.setLevel(1);
                        SoundManager.play(0, true);
                        this.gameHost.setScreen((byte)11);
                        return;
                    }
                    SoundManager.stopAll();
                    this.gameHost.setScreen((byte)10);
                    return;
                }
                // Opens level select without calling setLevel, so whatever level was set before is
                // kept, and stops sound.
                if (selectedItem.equals("Continue")) {
                    SoundManager.stopAll();
                    this.gameHost.setScreen((byte)11);
                    return;
                }
                if (selectedItem.equals("Setting")) {
                    this.gameHost.setScreen((byte)4);
                    return;
                }
                if (selectedItem.equals("Instructions")) {
                    this.gameHost.setScreen((byte)8);
                    return;
                }
                if (!selectedItem.equals("About")) return;
                this.gameHost.setScreen((byte)9);
                return;
            }
            case -4: 
            case Canvas.KEY_NUM6: {
                if (this.selected < this.menuItems.length - 1) {
                    ++this.selected;
                    return;
                }
                this.selected = 0;
                return;
            }
            // -7 asks the host to stop.
            case -7: {
                this.gameHost.stop();
            }
            default: {
                return;
            }
        }
    }

    private void handleSettingKey(int code) {
        switch (code) {
            // Unlike the main menu, the selection stops at both ends.
            case Canvas.KEY_NUM2: 
            case -1: {
                if (this.selected <= 0) return;
                --this.selected;
                return;
            }
            case Canvas.KEY_NUM8: 
            case -2: {
                if (this.selected >= this.menuItems.length - 1) return;
                ++this.selected;
                return;
            }
            case Canvas.KEY_NUM5: 
            case -6: 
            case -5: {
                // Confirming only flips the label text; the sound setting itself changes when -7
                // leaves the screen.
                if (this.selected == 0) {
                    if (this.menuItems[0].endsWith(" off")) {
                        this.menuItems[0] = "Sound on";
                        return;
                    }
                    this.menuItems[0] = "Sound off";
                    return;
                }
                if (this.selected != 1) return;
                if (this.menuItems[1].endsWith(" off")) {
                    this.menuItems[1] = "Vibration on";
                    SoundManager.vibrate();
                    return;
                }
                this.menuItems[1] = "Vibration off";
                return;
            }
            // Leaving applies the label: sound effects are switched only when the label and the
            // current setting disagree, so effects that are enabled under the label 'Sound off'
            // are turned off. From scene 4, sound 0 is restarted if sound was just turned on, and
            // the main menu opens. From scene 5 the pause menu returns.
            case -7: {
                boolean sfxEnabled = SoundManager.isSfxEnabled();
                if (!sfxEnabled && this.menuItems[0].endsWith(" on")) {
                    SoundManager.setSfxEnabled(true);
                } else if (sfxEnabled && this.menuItems[0].endsWith(" off")) {
                    SoundManager.setSfxEnabled(false);
                }
                switch (this.gameHost.getSceneIndex()) {
                    case 4: {
                        if (!sfxEnabled && this.menuItems[0].endsWith(" on")) {
                            SoundManager.play(0, true);
                        }
                        this.gameHost.setScreen((byte)3);
                        return;
                    }
                    case 5: {
                        this.gameHost.setScreen((byte)6);
                    }
                }
            }
            default: {
                return;
            }
        }
    }

    private void handlePauseKey(int code) {
        switch (code) {
            case Canvas.KEY_NUM2: 
            case -1: {
                if (this.selected <= 0) return;
                --this.selected;
                return;
            }
            case Canvas.KEY_NUM8: 
            case -2: {
                if (this.selected >= this.menuItems.length - 1) return;
                ++this.selected;
                return;
            }
            case Canvas.KEY_NUM5: 
            case -6: 
            case -5: {
                // This is the same resume path as the main menu: state 2 makes the host call
                // enter() on the scene already stored at getNextScreen().
                String selectedItem = this.menuItems[this.selected];
                if (selectedItem.equals("Resume Game")) {
                    this.gameHost.setState((byte)2);
                    SoundManager.stopAll();
                    this.gameHost.setScreen(this.gameHost.getNextScreen());
                    return;
                }
                if (selectedItem.equals("Setting")) {
                    this.gameHost.setScreen((byte)5);
                    return;
                }
                // State 1 makes setScreen leave this scene's slot filled and makes the main menu
                // offer Resume Game.
                if (!selectedItem.equals("Back To Title")) return;
                this.gameHost.setState((byte)1);
                SoundManager.play(0, true);
                this.gameHost.setScreen((byte)3);
            }
            default: {
                return;
            }
        }
    }

    /**
     * Scrolls one line at a time between 0 and length - visibleRows, the same range drawScrollList
     * marks; -7 returns to the main menu.
     */
    private void handleInfoKey(int code) {
        switch (code) {
            case Canvas.KEY_NUM2: 
            case -1: {
                if (this.selected <= 0) return;
                --this.selected;
                return;
            }
            case Canvas.KEY_NUM8: 
            case -2: {
                if (this.selected >= this.menuItems.length - this.visibleRows) return;
                ++this.selected;
                return;
            }
            case -7: {
                this.gameHost.setScreen((byte)3);
            }
            default: {
                return;
            }
        }
    }

    private void handleScrollKey(int code) {
        switch (code) {
            case Canvas.KEY_NUM2: 
            case -1: {
                if (this.selected <= 0) return;
                --this.selected;
                return;
            }
            case Canvas.KEY_NUM8: 
            case -2: {
                if (this.selected >= this.menuItems.length - this.visibleRows) return;
                ++this.selected;
                return;
            }
            // Returns to level select, passing the level whose instructions were shown.
            case -7: {
                LevelSelectScreen.setLevel(MenuScreen.level);
                SoundManager.play(0, true);
                this.gameHost.setScreen((byte)11);
                return;
            }
            // Sets BaseScreen.soundEnabled and state 0, then opens scene 11 + level; for example,
            // level 3 gives scene 14. Recording that scene with setNextScreen first lets a later
            // Resume Game go back to it.
            case -6: {
                BaseScreen.soundEnabled = true;
                this.gameHost.setState((byte)0);
                switch (MenuScreen.level) {
                    case 1: {
                        this.gameHost.setNextScreen((byte)12);
                        this.gameHost.setScreen((byte)12);
                        return;
                    }
                    case 2: {
                        this.gameHost.setNextScreen((byte)13);
                        this.gameHost.setScreen((byte)13);
                        return;
                    }
                    case 3: {
                        this.gameHost.setNextScreen((byte)14);
                        this.gameHost.setScreen((byte)14);
                        return;
                    }
                    case 4: {
                        this.gameHost.setNextScreen((byte)15);
                        this.gameHost.setScreen((byte)15);
                        return;
                    }
                    case 5: {
                        this.gameHost.setNextScreen((byte)16);
                        this.gameHost.setScreen((byte)16);
                        return;
                    }
                    case 6: {
                        this.gameHost.setNextScreen((byte)17);
                        this.gameHost.setScreen((byte)17);
                    }
                }
            }
            default: {
                return;
            }
        }
    }
}
