/*
 * Runs a three-lane game in which the player stands on one lane while each lane's bar starts
 * growing at random. update grows the bars, moves the player between lanes at the end of phase 1,
 * and clears a taken lane once phase 2 is over. Key 2 takes the player's lane once its bar has
 * passed a threshold. When any bar reaches its target length the scene sets state 2 and vibrates.
 * Each cleared lane adds a point, and every 30 points up to 120 raise worldIndex and with it the
 * growth rate. paint draws a frame chosen by the player's lane and phase, then each bar.
 */
import javax.microedition.lcdui.Canvas;

public final class StageScene extends BaseScreen {
    /**
     * Bar length, measured as progress / 5, at which a lane sets state 2.
     */
    private int[] targets = new int[3];
    private int[] progress = new int[3];
    /**
     * Per lane: 0 waiting to start, 1 growing, 2 taken and waiting to be cleared.
     */
    private int[] laneState = new int[3];
    /**
     * 0 idle, 1 moving between lanes, 2 taking the current lane.
     */
    private int phase;
    /**
     * The player's lane, from 0 to 2.
     */
    private int lane;
    /**
     * 0 moves toward higher lanes and 1 toward lower ones; the value is only consulted from lane
     * 1.
     */
    private int direction;
    private int phaseTimerA;
    private int phaseTimerB;
    /**
     * Whether the player's lane has passed the take threshold. Only the entry for the lane the
     * player is on is refreshed, so the other entries keep their last value.
     */
    private boolean[] laneReady = {false, false, false};

    public StageScene(GameHost gameHost, GameSettings scoreStore) {
        super(gameHost, scoreStore);
    }

    public final void enter() {
        // Host state 0 starts a new game, state 2 is set back to 0 with the scene left as it was,
        // and any other state changes nothing.
        switch (this.gameHost.getState()) {
            case 0:
                this.resetGame();
                return;
            case 1:
            default:
                return;
            case 2:
                this.gameHost.setState((byte) 0);
                return;
        }
    }

    private void resetGame() {
        this.score = 0;
        this.worldIndex = 0;
        for (int i = 0; i < this.laneState.length; ++i) {
            this.laneState[i] = 0;
            this.progress[i] = 0;
            this.initLane(i);
        }
        this.phase = 0;
        this.lane = 0;
        this.state = 0;
    }

    private void initLane(int lane) {
        switch (lane) {
            case 0:
                this.targets[lane] = 71;
                return;
            case 1:
                this.targets[lane] = 82;
                return;
            case 2:
                this.targets[lane] = 71;
                return;
            default:
        }
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                return;
            case 1:
                switch (this.phase) {
                    case 0:
                        break;
                    case 1:
                        // Phase 1 ends on its third update, after the timer has counted 0, 1 and
                        // 2, and the move happens then.
                        if (this.phaseTimerA > 1) {
                            this.phaseTimerA = 0;

                            switch (this.lane) {
                                // From lane 0 or lane 2 only one move is possible, so direction is
                                // ignored there.
                                case 0:
                                    ++this.lane;
                                    break;
                                case 1:
                                    if (this.direction == 0) ++this.lane;
                                    else --this.lane;
                                    break;
                                case 2:
                                    --this.lane;
                                    break;
                                default:
                                    break;
                            }

                            this.phase = 0;
                        } else {
                            ++this.phaseTimerA;
                        }
                        break;
                    case 2:
                        // Phase 2 ends on its third update in the same way.
                        if (this.phaseTimerB > 1) {
                            this.phaseTimerB = 0;
                            this.phase = 0;
                        } else {
                            ++this.phaseTimerB;
                        }
                    default:
                        break;
                }

                for (int lane = 0; lane < 3; ++lane) {
                    // The target check runs before the lane's own update, so a bar that reaches
                    // its target is caught on the following update.
                    if (this.isLaneReady(lane)) {
                        this.state = 2;
                        SoundManager.vibrate();
                    }

                    this.updateLane(lane);
                    if (this.lane == lane) {
                        // The take threshold is a bar length above 22 for lanes 0 and 2 and above
                        // 10 for lane 1. Lane 0 in world 0 grows by 3 per update, so it is ready
                        // once progress reaches 115, after 39 updates.
                        if (this.progress[lane] / 5 > (lane % 2 == 0 ? 22 : 10))
                            this.laneReady[lane] = true;
                        else
                            this.laneReady[lane] = false;
                    }
                }
            default:
                break;
            case 2:
                return;
            case 3:
                return;
        }
    }

    public final void paint(ImageRenderer graphics) {
        super.paint(graphics);
        // The background is drawn first, and in state 2 an extra image is drawn over it.
        graphics.drawImageClipped(11, 58, 88, 60, 91, 0, 0);

        if (this.state == 2)
            graphics.drawImageClipped(11, 65, 102, 46, 45, -60, -6);

        int lane;
        for (lane = 0; lane < 3; ++lane) {
            // A taken lane is drawn as an empty bar. Only the player's lane gets its frame pieces
            // through drawLane.
            if (this.laneState[lane] == 2) {
                this.drawTrack(graphics, lane, 0);
            } else if (this.lane != lane) {
                this.drawTrack(graphics, lane, this.progress[lane] / 5);
            } else {
                this.drawLane(graphics, lane, this.progress[lane] / 5);
            }
        }

        if (this.state == 1 || this.state == 2) {
            for (lane = 0; lane < 3; ++lane) {
                // During phase 2 every lane is redrawn through drawLane, which chooses its frame
                // from the player's lane rather than from the lane argument. In state 2 this also
                // holds phaseTimerB at 0.
                if (this.phase == 2) {
                    if (this.state == 2)
                        this.phaseTimerB = 0;

                    this.drawLane(graphics, lane, this.progress[lane] / 5);
                }
            }
        }

        this.drawOverlay(graphics);
    }

    private void drawLane(ImageRenderer graphics, int lane, int progress) {
        // The frame pieces depend on the player's lane and the phase, and the bar for the given
        // lane is drawn between a back piece and a front piece. In phase 2 a ready lane uses the
        // shorter bar. Case 0 falls through to the default break.
        switch (this.lane) {
            case 0:
                switch (this.phase) {
                    case 0:
                        graphics.drawImageClipped(11, 113, 118, 9, 43, -232, -51);
                        this.drawTrack(graphics, lane, progress);
                        graphics.drawImageClipped(11, 122, 118, 34, 43, -241, -51);
                        break;
                    case 1:
                        graphics.drawImageClipped(11, 105, 70, 22, 43, -189, -51);
                        this.drawTrack(graphics, lane, progress);
                        graphics.drawImageClipped(11, 123, 70, 21, 43, -211, -51);
                        break;
                    case 2:
                        graphics.drawImageClipped(11, 113, 118, 9, 43, -192, -8);

                        if (this.laneReady[lane]) {
                            this.drawTrackAlt(graphics, lane, progress);
                        } else {
                            this.drawTrack(graphics, lane, progress);
                        }

                        graphics.drawImageClipped(11, 122, 118, 34, 43, -201, -8);
                        break;
                    default:
                        break;
                }
            default:
                break;
            case 1:
                switch (this.phase) {
                    case 0:
                        graphics.drawImageClipped(11, 78, 76, 43, 10, -146, -84);
                        this.drawTrack(graphics, lane, progress);
                        graphics.drawImageClipped(11, 78, 43, 43, 33, -146, -51);
                        break;
                    case 1:
                        if (this.direction == 0) {
                            graphics.drawImageClipped(11, 62, 67, 21, 43, -125, -51);
                            this.drawTrack(graphics, lane, progress);
                            graphics.drawImageClipped(11, 40, 67, 22, 43, -103, -51);
                        } else {
                            graphics.drawImageClipped(11, 105, 70, 22, 43, -189, -51);
                            this.drawTrack(graphics, lane, progress);
                            graphics.drawImageClipped(11, 123, 70, 21, 43, -211, -51);
                        }
                        break;
                    case 2:
                        graphics.drawImageClipped(11, 78, 76, 43, 10, -149, -41);

                        if (this.laneReady[lane]) {
                            this.drawTrackAlt(graphics, lane, progress);
                        } else {
                            this.drawTrack(graphics, lane, progress);
                        }

                        graphics.drawImageClipped(11, 78, 43, 43, 33, -149, -8);
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.phase) {
                    case 0:
                        graphics.drawImageClipped(11, 55, 107, 27, 43, -76, -51);
                        this.drawTrack(graphics, lane, progress);
                        graphics.drawImageClipped(11, 39, 107, 16, 43, -60, -51);
                        break;
                    case 1:
                        graphics.drawImageClipped(11, 62, 67, 21, 43, -125, -51);
                        this.drawTrack(graphics, lane, progress);
                        graphics.drawImageClipped(11, 40, 67, 22, 43, -103, -51);
                        break;
                    case 2:
                        graphics.drawImageClipped(11, 55, 107, 27, 43, -122, -8);

                        if (this.laneReady[lane]) {
                            this.drawTrackAlt(graphics, lane, progress);
                        } else {
                            this.drawTrack(graphics, lane, progress);
                        }

                        graphics.drawImageClipped(11, 39, 107, 16, 43, -106, -8);
                }
        }
    }

    private void drawTrack(ImageRenderer graphics, int lane, int progress) {
        // The clip is reset so that the fills are not confined to any earlier clip rectangle.
        graphics.setClipRect(0, 0, 176, 208);
        graphics.setColorRgb(0, 0, 0);

        switch (lane) {
            // Lane 0's bar grows right from x 92, lane 1's grows up from y 88, and lane 2's grows
            // left toward a fixed right end at 84. The tip image sits at the growing end.
            case 0:
                graphics.fillRect(92, 132, 5 + progress, 4);
                graphics.drawImageClipped(11, 97 + progress, 132, 7, 4, -89, 0);
                break;
            case 1:
                // Lane 1's bar is skipped only while that lane is taken and phaseTimerB is
                // nonzero, that is, during phase 2's count.
                if (this.phaseTimerB == 0 || this.laneState[lane] == 1 || this.laneState[lane] == 0) {
                    graphics.fillRect(84, 88 - progress, 8, 0 + progress);
                    graphics.drawImageClipped(11, 78, 82 - progress, 20, 6, -68, 0);
                }
                break;
            case 2:
                graphics.fillRect(79 - progress, 132, 5 + progress, 4);
                graphics.drawImageClipped(11, 72 - progress, 132, 7, 4, -60, 0);
                break;
            default:
                break;
        }
    }

    private void drawTrackAlt(ImageRenderer graphics, int lane, int progress) {
        // Drawn only for a ready lane. The bars are shorter than in drawTrack.
        graphics.setClipRect(0, 0, 176, 208);
        graphics.setColorRgb(0, 0, 0);

        switch (lane) {
            case 0:
                // Lane 0's short bar keeps the same right end (97 + progress) but starts 30 pixels
                // further right. Lane 2's keeps its left start but ends 30 pixels short, at 54.
                // Lane 1's bar ends 6 pixels higher at the bottom.
                graphics.fillRect(122, 132, 5 + progress - 30, 4);
                graphics.drawImageClipped(11, 97 + progress, 132, 7, 4, -89, 0);
                break;
            case 1:
                graphics.fillRect(84, 88 - progress, 8, 0 + progress - 6);
                graphics.drawImageClipped(11, 78, 82 - progress, 20, 6, -68, 0);
                break;
            case 2:
                graphics.fillRect(79 - progress, 132, 5 + progress - 30, 4);
                graphics.drawImageClipped(11, 72 - progress, 132, 7, 4, -60, 0);
        }
    }

    private boolean isLaneReady(int lane) {
        // Lane 0 in world 0 needs progress 355 to reach its target of 71, about 119 updates of 3.
        if (this.progress[lane] / 5 < this.targets[lane]) return false;
        return true;
    }

    private void updateLane(int lane) {
        switch (this.laneState[lane]) {
            case 0:
                // A waiting lane starts growing with a 1 in 2 chance per update.
                this.laneState[lane] = GameLoop.randomBelow(2);
                break;
            case 1:
                // Growth per update is worldIndex + 3, which is 3 in world 0 and 7 in world 4.
                this.progress[lane] += this.worldIndex + 3;
                break;
            case 2:
                // Clearing waits until phase 2 has ended, so the taken lane stays drawn empty
                // until then. Clearing scores one point.
                if (this.phase != 2) {
                    this.progress[lane] = 0;
                    this.laneState[lane] = 0;
                    this.advanceCount();
                }
            default:
                break;
        }
    }

    private void advanceCount() {
        if (this.score < 999) ++this.score;
        // Scores of 30, 60, 90 and 120 each raise worldIndex and set state 3; otherwise state goes
        // to 1. The score stops growing at 999.
        if (this.score % 30 == 0 && this.score <= 120 && this.score < 999) {
            ++this.worldIndex;
            this.state = 3;
        } else {
            this.state = 1;
        }
    }

    public final void onKeyPressed(int key) {
        super.onKeyPressed(key);
        switch (this.state) {
            case 0:
                return;
            case 1:
                switch (key) {
                    // Key 1 moves toward lane 2 and key 3 toward lane 0. The direction is stored
                    // even at an edge, and the move itself happens when phase 1 times out.
                    case Canvas.KEY_NUM1:
                        if (this.lane != 2) this.phase = 1;
                        this.direction = 0;
                        return;
                    case Canvas.KEY_NUM2:
                        // Key 2 always starts phase 2, but the lane is taken only if it is ready.
                        if (this.laneReady[this.lane]) {
                            this.laneState[this.lane] = 2;
                        }

                        this.phase = 2;
                        return;
                    case Canvas.KEY_NUM3:
                        if (this.lane != 0) this.phase = 1;
                        this.direction = 1;
                    default:
                        return;
                }
            case 2:
                return;
            case 3:
                return;
            default:
        }
    }
}
