/*
 * A catching game level that drops up to three entities from the top of the screen, slides them
 * sideways and bounces them off the side edges. Each entity must land on one of two bars the
 * player moves together. A catch raises the score and sends the entity back up until its speed
 * runs out. A miss sets state 2 and vibrates. update moves each active entity worldIndex+1 times
 * per tick, advanceLevel adds entities and worlds, and paint draws the bars and frames and clears
 * each one-frame catch flag.
 */
import javax.microedition.lcdui.Canvas;

public final class MovingTargetLevel extends BaseScreen {

    /**
     * Number of leading slots that update and paint loop over. advanceLevel raises it and each new
     * world resets it to 1.
     */
    private int activeCount = 1;
    // Positions are fixed-point values with 10 fractional bits.
    private int[] xPositions = new int[3];
    private int[] yPositions = new int[3];
    /**
     * Horizontal speed per move in the same fixed point, so 1280 is 1.25 pixels.
     */
    private int[] xVelocities = new int[3];
    /**
     * Vertical speed in fixed point. It changes by stepSize on every move.
     */
    private int[] moveDistances = new int[3];
    /**
     * 0 means moving, 1 means just caught (drawn once with the catch frame), and 2 means dormant:
     * neither moved nor drawn until stepEntity switches it to 0.
     */
    private int[] stateFlags = {0, 2, 2};
    /**
     * Which bar caught the entity, 1 or 2, so paint knows which bar's y to restore.
     */
    private int[] hitSides = new int[3];
    private int firstBarOffset;
    private int firstBarY;
    private int secondBarOffset;
    private int secondBarY;
    private int zoneOneStart;
    private int zoneOneEnd;
    private int zoneTwoStart;
    private int zoneTwoEnd;
    private int stepSize = 64;
    /**
     * 1 while falling and -1 while rising after a catch.
     */
    private byte[] directions = {1, 1, 1};

    public MovingTargetLevel(GameHost gameHost, GameSettings settings) {
        super(gameHost, settings);
    }

    public final void enter() {
        switch (gameHost.getState()) {
            case 0:
                resetLevel();
                break;
            case 2:
                // Returning the host to state 0 makes the next enter call resetLevel.
                gameHost.setState((byte) 0);
                return;
            default:
                break;
        }
    }

    private void resetLevel() {
        score = 0;
        worldIndex = 0;
        for (int index = 0; index < 3; index++) {
            initEntity(index);
            setStartDirection(index, GameLoop.randomBelow(2));
            hitSides[index] = 0;
        }
        zoneOneStart = 44;
        zoneOneEnd = 78;
        zoneTwoStart = 98;
        zoneTwoEnd = 132;
        firstBarOffset = 34;
        firstBarY = 135;
        secondBarOffset = 98;
        secondBarY = 135;
        activeCount = 1;
        // A fresh array puts slots 1 and 2 back to dormant.
        stateFlags = new int[]{0, 2, 2};
        state = 0;
    }

    private void initEntity(int index) {
        // Random pixel column 0 to 129, with y set to -1 pixel.
        xPositions[index] = GameLoop.randomBelow(130) << 10;
        yPositions[index] = -1024;
    }

    private void setStartDirection(int index, int choice) {
        if (choice == 0) {
            xVelocities[index] = -1280;
        } else {
            xVelocities[index] = 1280;
        }
        moveDistances[index] = 64;
    }

    public final void update() {
        super.update();
        switch (state) {
            case 1:
                for (int index = 0; index < activeCount; index++) {
                    // The number of moves per tick grows with the world, from one in world 0 to
                    // five in world 4.
                    for (int step = 0; step < worldIndex + 1; step++) {
                        moveEntity(index);
                        if (state == 2) {
                            break;
                        }
                    }
                    if (state == 2) {
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void moveEntity(int index) {
        if (stateFlags[index] == 0) {
            if (directions[index] == 1) {
                moveDistances[index] += stepSize;
            } else if (directions[index] == -1) {
                moveDistances[index] -= stepSize;
                if (moveDistances[index] <= 0) {
                    directions[index] = 1;
                    moveDistances[index] = 0;
                }
            }
            // Applies the distance in chunks of 64 so checkHit sees every small increment. For
            // example, 200 becomes three steps of 64 and then one of 8.
            for (int counter = 0; counter < moveDistances[index] / 64; counter++) {
                stepEntity(64, index);
            }
            stepEntity(moveDistances[index] % 64, index);
            xPositions[index] += xVelocities[index];
            // Reversing the velocity and adding it again undoes the step that crossed the edge.
            if (isOffScreen(index)) {
                xVelocities[index] *= -1;
                xPositions[index] += xVelocities[index];
            }
        }
    }

    private void stepEntity(int amount, int index) {
        // Once a miss has set state 2, the remaining chunks of this move do nothing.
        if (state == 2) {
            return;
        }
        yPositions[index] += directions[index] * amount;
        if (checkHit(index)) {
            stateFlags[index] = 1;
            directions[index] = -1;
            advanceLevel();
        }
        // Wakes the second entity when the score is a multiple of 5 but not of 30, and the first
        // entity is falling below pixel row 62.
        if (stateFlags[1] == 2 && score % 5 == 0 && score % 30 != 0 && directions[0] == 1 && (yPositions[0] >> 10 > 64 || yPositions[0] >> 10 > 62)) {
            stateFlags[1] = 0;
        }
        // Wakes the third entity when score mod 15 is at most 2 and the score is not a multiple of
        // 35, while the second entity falls below row 62.
        if (stateFlags[2] == 2 && score % 15 <= 2 && score % 35 != 0 && directions[1] == 1 && (yPositions[1] >> 10 > 64 || yPositions[1] >> 10 > 62)) {
            stateFlags[2] = 0;
        }
    }

    private boolean isOffScreen(int index) {
        // Counts as off screen once the left edge reaches 0 or the right edge, x+25, reaches 176.
        if (xPositions[index] >> 10 > 0 && (xPositions[index] >> 10) + 25 < 176) {
            return false;
        }
        return true;
    }

    private boolean checkHit(int index) {
        boolean hit = false;
        // Only checks once the entity's bottom, y+19, passes row 159.
        if ((yPositions[index] >> 10) + 19 > 159) {
            int x = xPositions[index] >> 10;
            int[] offsets = {0, 5, 14};
            for (int part = 0; part < 3; part++) {
                // The offsets add up, so the points tested are x, x+5 and x+19. Any point inside a
                // zone is a catch, and the bar drops to 140.
                if ((x += offsets[part]) >= zoneOneStart && x <= zoneOneEnd) {
                    hitSides[index] = 1;
                    firstBarY = 140;
                    hit = true;
                }
                if (x >= zoneTwoStart && x <= zoneTwoEnd) {
                    hitSides[index] = 2;
                    secondBarY = 140;
                    hit = true;
                }
            }
            // If none of the three points is inside either zone, the round ends in state 2.
            if (!hit) {
                state = 2;
                SoundManager.vibrate();
            }
        }
        return hit;
    }

    private int triangularSum(int n) {
        if (n > 0) {
            // Returns 1+2+...+n, so activeCount 1, 2 and 3 give 1, 3 and 6.
            return triangularSum(n - 1) + n;
        }
        return 0;
    }

    private void advanceLevel() {
        if (score < 999) {
            score++;
        }
        // With one entity a new one joins at scores divisible by 5, and with two at scores
        // divisible by 15. For example, score 5 gives activeCount 2 and score 15 gives 3. With
        // three the divisor is 30, which the %30 test excludes, so activeCount never passes 3.
        if (score % (triangularSum(activeCount) * 5) == 0 && score % 30 != 0 && score < (worldIndex + 1) * 30 && worldIndex <= 4) {
            activeCount++;
            state = 1;
            return;
        }
        // A new world comes every 30 points up to 120, so worldIndex stops at 4 and update moves
        // each entity at most five times per tick.
        if (score % 30 == 0 && score <= 120 && score < 999) {
            worldIndex++;
            activeCount = 1;
            for (int index = 0; index < 3; index++) {
                initEntity(index);
                setStartDirection(index, GameLoop.randomBelow(2));
                hitSides[index] = 0;
            }
            stateFlags = new int[]{0, 2, 2};
            System.gc();
            // update moves entities only in state 1, so state 3 stops movement while paint still
            // draws them.
            state = 3;
        } else {
            state = 1;
        }
    }

    /**
     * Sprite sheet row for each slot, 27 pixels apart.
     */
    private int frameOffset(int index) {
        if (index == 0) {
            return 0;
        }
        if (index == 1) {
            return 27;
        }
        return 54;
    }

    public final void paint(ImageRenderer renderer) {
        super.paint(renderer);
        renderer.drawImageClipped(10, firstBarOffset, firstBarY, 44, 44, 0, -38);
        renderer.drawImageAnchored(10, secondBarOffset, secondBarY, 44, 44, 0, -38, 8192);
        switch (state) {
            case 1:
            case 2:
            case 3:
                for (int index = 0; index < activeCount; index++) {
                    int srcX;
                    int srcY;
                    int width;
                    int height;
                    // The catch frame is shown for exactly one paint, after which the flag returns
                    // to moving.
                    if (stateFlags[index] == 1) {
                        srcX = 69;
                        srcY = frameOffset(index % 3) + 2;
                        width = 27;
                        height = 26;
                        stateFlags[index] = 0;
                        if (hitSides[index] == 1) {
                            // 140 from checkHit draws the bar 5 pixels lower until this restores
                            // 135.
                            firstBarY = 135;
                        } else {
                            secondBarY = 135;
                        }
                        hitSides[index] = 0;
                    } else if (directions[index] == -1) {
                        srcX = 96;
                        srcY = frameOffset(index % 3);
                        width = 23;
                        height = 27;
                    } else {
                        srcX = 44;
                        srcY = frameOffset(index % 3) + 1;
                        width = 25;
                        height = 25;
                    }
                    // Dormant slots are skipped.
                    if (stateFlags[index] != 2) {
                        renderer.drawImageClipped(10, xPositions[index] >> 10, yPositions[index] >> 10, width, height, -srcX, -srcY);
                    }
                }
                break;
            default:
                break;
        }
        drawOverlay(renderer);
    }

    public final void onKeyPressed(int key) {
        super.onKeyPressed(key);
        switch (state) {
            case 1:
                switch (key) {
                    // Keys 1 and 3 shift both bars together by 2 pixels. The clamps keep them 64
                    // apart at every position.
                    case Canvas.KEY_NUM1:
                        // At offset 0 the bars do not move, but the zones below are still
                        // recomputed.
                        if (firstBarOffset != 0) {
                            firstBarOffset -= 2;
                            secondBarOffset -= 2;
                            if (firstBarOffset <= 0) {
                                firstBarOffset = 0;
                                secondBarOffset = 64;
                            }
                        }
                        // Zone one starts 10 pixels past the first bar and zone two at the second
                        // bar, each 34 wide. For example, offsets 34 and 98 give 44..78 and
                        // 98..132, matching resetLevel.
                        zoneOneStart = firstBarOffset + 10;
                        zoneOneEnd = zoneOneStart + 34;
                        zoneTwoStart = secondBarOffset;
                        zoneTwoEnd = zoneTwoStart + 34;
                        return;
                    case Canvas.KEY_NUM3:
                        // At offset 132 the bars stay put. Past it they clamp to 132 and 68.
                        if (secondBarOffset != 132) {
                            firstBarOffset += 2;
                            secondBarOffset += 2;
                            if (secondBarOffset >= 132) {
                                secondBarOffset = 132;
                                firstBarOffset = 68;
                            }
                        }
                        zoneOneStart = firstBarOffset + 10;
                        zoneOneEnd = zoneOneStart + 34;
                        zoneTwoStart = secondBarOffset;
                        zoneTwoEnd = zoneTwoStart + 34;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
