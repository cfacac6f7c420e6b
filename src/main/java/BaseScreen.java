/*
 * Runs the shared frame of a minigame screen around a static state value: 0 plays an intro, 1 is
 * normal play, 2 is an end sequence that saves progress and leaves, and 3 flies a level-up banner
 * across before returning to 1. update advances that state, paint draws a backdrop with four
 * rotating rings of sprites, and drawOverlay adds a header with three key tabs and the score.
 * MatchScreen and RhythmScreen call update and onKeyPressed here first, then act on state 1 and
 * set states 2 and 3 themselves. They share score, worldIndex and currentLevel through static
 * fields. Ring positions use fixed-point angles (degrees << 10) read through sin and cos.
 */
import javax.microedition.lcdui.Canvas;

public class BaseScreen implements Drawable {
    /**
     * Set by the constructor, so it refers to whichever screen instance was built last.
     */
    public static BaseScreen instance;
    /**
     * Quarter-wave table with one entry per whole degree, indexes 0 to 90 (91 entries). It rises
     * to 1024 at index 90, and paint shifts its products right by 10, so 1024 plays the role of
     * 1.0.
     */
    private static final int[] sineTable = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213,
            230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433,
            449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630,
            644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796,
            807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920,
            928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998,
            1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024
    };
    /**
     * Ring sprite frame, cycled 0 to 4 by update while state is 1; paint uses it for both the
     * source row and the sprite size.
     */
    private byte animStep;
    private byte spriteWidth;
    private byte spriteHeight;
    /**
     * Four concentric rings, with ringCounts[i] items placed ringRadii[i] pixels from the screen
     * centre.
     */
    private static final int[] ringCounts = { 8, 12, 16, 20 };
    private static final int[] ringRadii = { 38, 63, 88, 113 };
    /**
     * Wrap limit for each ring angle in degrees << 10, equal to 360 / ringCounts[i] degrees. For
     * example 46080 = 45 << 10 for 8 items, so a reset to 0 shifts the pattern by about one
     * spacing and looks nearly continuous.
     */
    private static final int[] ringSpeeds = { 46080, 30720, 23040, 18432 };
    private int[] ringAngles = new int[4];
    /**
     * 2 degrees per update in the same fixed-point form.
     */
    private int angleStep = 2048;
    /**
     * These four are static, so every screen instance shares them. A subclass changing state also
     * changes what update, drawOverlay and onKeyPressed do here.
     */
    protected static int currentLevel = 1;
    protected static int worldIndex = 0;
    protected static int score = 0;
    /**
     * 0 intro, 1 play, 2 end sequence, 3 level-up flyer.
     */
    protected static int state = 0;
    /**
     * Per-tab highlight flag and timer for keys 1 to 3. A press sets the flag, and update clears
     * it on the second update afterwards, so the pressed art shows for about two frames.
     */
    private int[] tabPressed = new int[3];
    private int[] tabTimers = new int[3];
    protected GameHost gameHost;
    protected GameSettings scoreStore;
    private int introStep = 0;
    private int introPhase = 0;
    private int flyFrame = 0;
    private int flyerX = 176;
    private int flyerY = 76;
    private int bannerX = 229;
    private int bannerY = 97;
    private int stepCount;
    private int targetY = 89;
    private int buttonX = 51;
    private int buttonY = -29;
    /**
     * Frame counter shared by the intro, the pause at the end of state 2 and the flyer in state 3;
     * each leaves it at 0 when handing over.
     */
    private int timer;
    /**
     * Digit font used only by drawOverlay for the score.
     */
    BitmapFont scoreFont = new BitmapFont((short) 5, GameSettings.scoreFontWidths, (byte) 14, GameSettings.scoreFontChars);
    /**
     * Makes drawOverlay play the cue of states 0, 2 and 3 only once. It is cleared each time
     * update moves into state 1.
     */
    private boolean soundPlayed = false;
    /**
     * Gates only the key-click sounds in onKeyPressed; other cues depend on SoundManager's own
     * flag.
     */
    public static boolean soundEnabled;

    public BaseScreen(GameHost gameHost, GameSettings scoreStore) {
        instance = this;
        this.gameHost = gameHost;
        this.scoreStore = scoreStore;
        this.scoreFont.setTracking(1);
    }

    public void enter() {
    }

    /**
     * Unless the host is already on scene 11, it is put in state 1 and sent to screen 6; sound
     * stops in every case.
     */
    public final void pause() {
        if (this.gameHost.getSceneIndex() != 11) {
            this.gameHost.setState((byte) 1);
            this.gameHost.setScreen((byte) 6);
        }
        SoundManager.stopAll();
    }

    /**
     * Only scene 11 gets looping track 0 back; elsewhere resume leaves sound stopped.
     */
    public final void resume() {
        if (this.gameHost.getSceneIndex() == 11) {
            SoundManager.play(0, true);
        }
    }

    /**
     * Subclasses call this before their own logic, so a switch from 0 to 1 here reaches their
     * state-1 code in the same update.
     */
    public void update() {
        switch (state) {
            case 0:
                // Each introPhase lasts 7 updates, because timer first climbs from 0 to 6. Phases
                // 0 and 1 show for introStep 0 and then for introStep 1, and after that second
                // pass play starts in state 1.
                if (this.introPhase < 2) {
                    if (this.timer > 5) {
                        this.introPhase++;
                        this.timer = 0;
                        break;
                    } else {
                        this.timer++;
                        break;
                    }
                } else {
                    this.introPhase = 0;
                    if (this.introStep % 2 == 0) {
                        this.introStep++;
                        break;
                    } else {
                        this.introStep = 0;
                        state = 1;
                        this.soundPlayed = false;
                        break;
                    }
                }
            case 1:
                // Even rings turn forward and odd rings backward by angleStep. An angle that has
                // reached its ringSpeeds limit is set back to 0 instead of moving.
                for (int i = 0; i < 4; i++) {
                    if (this.ringAngles[i] < ringSpeeds[i]) {
                        this.ringAngles[i] += i % 2 == 0 ? this.angleStep : -this.angleStep;
                    } else {
                        this.ringAngles[i] = 0;
                    }
                }
                // Cycles 0, 1, 2, 3, 4, 0.
                if (this.animStep < 4) {
                    this.animStep++;
                    break;
                } else if (this.animStep == 4) {
                    this.animStep = 0;
                    break;
                }
                break;
            case 2:
                // buttonY moves 6 pixels per update toward targetY. Each time the test for the
                // current stepCount passes, stepCount rises and the target becomes 89, 71, 89, 77
                // or 89 in turn, until stepCount reaches 5. From -29 the first target is passed
                // after 20 updates, at 91.
                if (this.stepCount < 5) {
                    if (this.buttonY < this.targetY) {
                        this.buttonY += 6;
                    } else if (this.buttonY > this.targetY) {
                        this.buttonY -= 6;
                    }
                    if (this.stepCount % 2 == 0 && this.buttonY >= this.targetY || this.stepCount == 1 && this.buttonY <= this.targetY || this.stepCount == 3 && this.buttonY >= this.targetY) {
                        this.stepCount++;
                        if (this.stepCount % 2 == 0) {
                            this.targetY = 89;
                            break;
                        } else if (this.stepCount == 1) {
                            this.targetY = 71;
                            break;
                        } else if (this.stepCount == 3) {
                            this.targetY = 77;
                            break;
                        }
                    }
                } else if (this.timer > 20) {
                    this.timer = 0;
                    this.stepCount = 0;
                    this.scoreStore.setLastScore(score);
                    // One extra world is stored only at 150 points or more: worldIndex 4 with
                    // score 150 stores 5, and with score 149 stores 4.
                    this.scoreStore.setUnlockedWorld(worldIndex + (score >= 150 ? 1 : 0));
                    this.scoreStore.saveProgress((short) (currentLevel - 1));
                    SoundManager.play(0, true);
                    this.gameHost.setScreen((byte) 11);
                    break;
                } else {
                    this.timer++;
                    break;
                }
                break;
            case 3:
                // flyFrame steps every 5th update through 0 to 3, and both sprites move 10 pixels
                // left per update. The banner goes from 229 to -121 in 35 updates, then the
                // positions reset and play resumes.
                this.timer++;
                if (this.timer % 5 == 0) {
                    if (this.flyFrame < 3) {
                        this.flyFrame++;
                    } else {
                        this.flyFrame = 0;
                    }
                }
                this.flyerX -= 10;
                this.bannerX -= 10;
                if (this.bannerX <= -120) {
                    this.flyFrame = 0;
                    this.flyerX = 176;
                    this.bannerX = 229;
                    this.timer = 0;
                    state = 1;
                    this.soundPlayed = false;
                    break;
                }
                break;
        }
        for (int i = 0; i < this.tabPressed.length; i++) {
            if (this.tabPressed[i] == 1) {
                if (this.tabTimers[i] == 1) {
                    this.tabTimers[i] = 0;
                    this.tabPressed[i] = 0;
                } else {
                    this.tabTimers[i]++;
                }
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Keys 1 to 3 click and light their tab only in states 1 and 4. Key codes -7 and -6 act only
     * in state 1; -6 also restarts looping track 0 before moving the host to screen 3.
     */
    public void onKeyPressed(int keyCode) {
        switch (state) {
            case 1:
            case 4:
                switch (keyCode) {
                    case Canvas.KEY_NUM1:
                        if (soundEnabled) {
                            SoundManager.play(4, false);
                        }
                        this.tabPressed[0] = 1;
                        break;
                    case Canvas.KEY_NUM2:
                        if (soundEnabled) {
                            SoundManager.play(5, false);
                        }
                        this.tabPressed[1] = 1;
                        break;
                    case Canvas.KEY_NUM3:
                        if (soundEnabled) {
                            SoundManager.play(6, false);
                        }
                        this.tabPressed[2] = 1;
                        break;
                }
        }
        switch (keyCode) {
            case -7:
                switch (state) {
                    case 1:
                        SoundManager.stopAll();
                        this.gameHost.setState((byte) 1);
                        this.gameHost.setScreen((byte) 6);
                        return;
                    default:
                        return;
                }
            case -6:
                switch (state) {
                    case 1:
                        SoundManager.stopAll();
                        SoundManager.play(0, true);
                        this.gameHost.setState((byte) 1);
                        this.gameHost.setScreen((byte) 3);
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws a white rule at y 179, a 28-pixel bar below it, and three tabs 63 pixels apart (i * 25
     * + i * 38), so tab 1's icon is at x 75. A pressed tab first gets a 51x21 backing at x i * 63,
     * then its icon from source row 40 instead of 22.
     */
    public final void drawHeader(ImageRenderer imageRenderer) {
        imageRenderer.setClipRect(0, 0, 176, 208);
        imageRenderer.setColorRgb(255, 255, 255);
        imageRenderer.fillRect(0, 179, 176, 1);
        imageRenderer.setColor(0xFFB400);
        imageRenderer.fillRect(0, 180, 176, 28);
        for (int i = 0; i < 3; i++) {
            if (this.tabPressed[i] == 0) {
                imageRenderer.drawImageClipped(3, 12 + (i * 25) + (i * 38), 186, 25, 18, -((i * 25) + 0), -22);
            } else {
                imageRenderer.drawImageClipped(3, 0 + (i * 51) + (i * 12), 177, 51, 21, 0, 0);
                imageRenderer.drawImageClipped(3, 12 + (i * 25) + (i * 38), 188, 25, 15, -((i * 25) + 0), -40);
            }
        }
    }

    public final void drawOverlay(ImageRenderer imageRenderer) {
        drawHeader(imageRenderer);
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Pads the score to three digits, for example 7 becomes 007; three passes are
                // enough because String.valueOf gives at least one digit.
                String valueOf = String.valueOf(score);
                for (int i = 0; i < 3; i++) {
                    if (valueOf.length() < 3) {
                        valueOf = new StringBuffer().append("0").append(valueOf).toString();
                    }
                }
                this.scoreFont.drawString(imageRenderer, 119, 5, valueOf);
                break;
        }
        int width = 0, height = 0, offsetY = 0;
        switch (state) {
            case 0:
                if (!this.soundPlayed) {
                    SoundManager.play(1, false);
                    this.soundPlayed = true;
                }
                // Even phases show a 70x12 strip and odd phases an 82x14 strip, both from a
                // 28-pixel block per introStep, centred on 176x208. For example x = (176 - 70) / 2
                // = 53.
                if (this.introPhase % 2 == 0) {
                    width = 70;
                    height = 12;
                    offsetY = -(this.introStep * 28);
                } else {
                    width = 82;
                    height = 14;
                    offsetY = -((this.introStep * 28) + 13);
                }
                imageRenderer.drawImageClipped(7, (176 - width) / 2, (208 - height) / 2, width, height, 0, offsetY);
                return;
            case 2:
                if (!this.soundPlayed) {
                    SoundManager.play(3, false);
                    this.soundPlayed = true;
                }
                imageRenderer.drawImageClipped(22, this.buttonX, this.buttonY, 74, 29, 0, 0);
                return;
            case 3:
                if (!this.soundPlayed) {
                    SoundManager.play(2, false);
                    this.soundPlayed = true;
                }
                // Frames 2 and 3 share the third pose, so the four-step cycle shows it twice.
                if (this.flyFrame == 0) {
                    imageRenderer.drawImageClipped(8, this.flyerX - 1, this.flyerY + 1, 39, 51, 0, 0);
                } else if (this.flyFrame == 1) {
                    imageRenderer.drawImageClipped(8, this.flyerX + 9, this.flyerY, 28, 56, -45, -1);
                } else {
                    imageRenderer.drawImageClipped(8, this.flyerX, this.flyerY - 2, 40, 46, -76, -3);
                }
                imageRenderer.drawImageClipped(9, this.bannerX, this.bannerY, 120, 14, 0, 0);
                return;
        }
    }

    /**
     * Draws the backdrop image 16 + worldIndex as two 93-pixel halves, the lower one through
     * drawImageAnchored with flag 16384, then the centre sprite and the rings. The spriteWidth and
     * spriteHeight set here are reused for every ring item and its visibility test.
     */
    public void paint(ImageRenderer imageRenderer) {
        imageRenderer.drawImageClipped(16 + worldIndex, 0, 0, 176, 93, 0, 0);
        imageRenderer.drawImageAnchored(16 + worldIndex, 0, 93, 176, 93, 0, 0, 16384);
        if (this.animStep == 0) {
            this.spriteWidth = 14;
            this.spriteHeight = 23;
        } else {
            this.spriteWidth = 15;
            this.spriteHeight = 22;
        }
        imageRenderer.drawImageClipped(4, (176 - this.spriteWidth) / 2, ((208 - this.spriteHeight) / 2) - 11, this.spriteWidth, this.spriteHeight, -(worldIndex * 15), -(this.animStep * 24));
        for (int i = 0; i < 4; i++) {
            int count = ringCounts[i];
            for (int j = 0; j < count; j++) {
                // Item j sits j * 360 / count degrees around its ring plus the ring's rotation.
                // Ring 0, item 0 at rotation 0 gives cos 1024, so x = (38 * 1024 >> 10) + 81 = 119
                // and y = 93, drawn at y 82.
                int angle = (((j * 360) / ringCounts[i]) << 10) + this.ringAngles[i];
                int x = (((ringRadii[i] * cos(angle)) >> 10) + 88) - 7;
                int y = (((ringRadii[i] * sin(angle)) >> 10) + 104) - 11;
                if (rectsOverlap(0, 0, 176, 208, x, y, this.spriteWidth, this.spriteHeight)) {
                    imageRenderer.drawImageClipped(4, x, y - 11, this.spriteWidth, this.spriteHeight, -(worldIndex * 15), -(this.animStep * 24));
                }
            }
        }
    }

    /**
     * Because the tests are strict, rectangles that only touch along an edge still count as
     * overlapping.
     */
    public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 < x2 || x1 > x2 + w2 || y1 + h1 < y2 || y1 > y2 + h2) {
            return false;
        }
        return true;
    }

    // angle is given in degrees shifted left by 10 bits
    public final int sin(int angle) {
        // Dropping the 10 fraction bits makes the result change only per whole degree. Java's %
        // keeps the sign, so the loop brings negative results into 0 to 359.
        int whole = angle >> 10;
        int degrees = whole % 360;
        while (degrees < 0) {
            degrees += 360;
        }
        // Folds each quadrant onto the table. For example 200 degrees reaches the last branch and
        // returns -sineTable[20] = -350, and 300 degrees returns -sineTable[60].
        if (degrees >= 0 && degrees < 90) {
            return sineTable[degrees];
        } else if (degrees >= 90 && degrees < 180) {
            return sineTable[180 - degrees];
        } else if (degrees < 180 || degrees >= 270) {
            return -sineTable[360 - degrees];
        } else {
            return -sineTable[degrees - 180];
        }
    }

    // 92160 is 90 degrees in the same fixed-point form
    public final int cos(int angle) {
        return sin(angle + 92160);
    }
}
