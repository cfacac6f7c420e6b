/*
 * Runs a three-lane reaction game. Each idle lane waits for a random start, then a piece of random
 * kind rises for up to 49 steps and falls back, and keys 1 to 3 hit lanes 0 to 2 while their timer
 * is positive. Hitting kind 2 or 3, or letting kind 0 or 1 fall back unhit, sets state 2 and
 * vibrates. Other hits add to the score, and every 30 points up to 120 raise worldIndex, which
 * speeds the pieces and widens the choice of kinds. hitFlags carries a hit from the key handler to
 * the next paint.
 */
import javax.microedition.lcdui.Canvas;

public final class LaneScene extends BaseScreen {
    /**
     * Piece kind per lane, from 0 to 4.
     */
    private byte[] kinds = new byte[3];
    /**
     * Per lane: 0 idle, 1 rising or falling, 2 hit.
     */
    private byte[] laneStates = new byte[3];
    /**
     * Current piece height per lane, from 0 to 49.
     */
    private int[] timers = new int[3];
    /**
     * Steps climbed per lane; once this reaches 49 the piece falls.
     */
    private int[] progressCounts = new int[3];
    private boolean[] hitFlags = new boolean[3];
    /**
     * Keeps a hit lane from scoring more than once.
     */
    private boolean[] doneFlags = new boolean[3];

    public LaneScene(GameHost gameHost, GameSettings scoreStore) {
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

        int lane;
        for (lane = 0; lane < 3; ++lane) {
            this.laneStates[lane] = 0;
            this.initLane(lane);
        }

        this.state = 0;
    }

    private void initLane(int lane) {
        if (this.worldIndex == 0) {
            // World 0 picks kinds 0 to 1 and world 1 picks 0 to 2. Worlds 2 and 3 pick 0 to 3
            // shifted by worldIndex % 2, so world 3 gives 1 to 4. Later worlds pick 0 to 4.
            this.kinds[lane] = (byte) GameLoop.randomBelow(2);
        } else if (this.worldIndex < 2) {
            this.kinds[lane] = (byte) GameLoop.randomBelow(3);
        } else if (this.worldIndex < 4) {
            this.kinds[lane] = (byte) (GameLoop.randomBelow(4) + this.worldIndex % 2);
        } else {
            this.kinds[lane] = (byte) GameLoop.randomBelow(5);
        }

        this.doneFlags[lane] = false;
        this.timers[lane] = 0;
        this.progressCounts[lane] = 0;
    }

    public final void update() {
        super.update();
        switch (this.state) {
            case 0:
                return;
            case 1:
                // Each lane is checked right after its own update.
                for (int lane = 0; lane < 3; ++lane) {
                    this.updateLane(lane);
                    if (this.isLaneDone(lane)) {
                        this.state = 2;
                        SoundManager.vibrate();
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

    private void updateLane(int lane) {
        switch (this.laneStates[lane]) {
            case 0:
                // An idle lane starts with a 1 in 35 chance per update.
                if (GameLoop.randomBelow(35) == 0) {
                    this.laneStates[lane] = 1;
                }
                break;
            case 1:
                // While rising, the timer and the count both grow by worldIndex + 1 per update,
                // with the timer capped at 49. The climb takes 49 updates in world 0 and 25 in
                // world 1.
                if (this.progressCounts[lane] < 49) {
                    this.timers[lane] += this.worldIndex + 1;
                    if (this.timers[lane] > 49) this.timers[lane] = 49;
                    this.progressCounts[lane] += this.worldIndex + 1;
                    return;
                }

                // The reset check comes before the decrement, so a lane spends one update at zero
                // or below before it reinitialises.
                if (this.timers[lane] <= 0) {
                    this.laneStates[lane] = 0;
                    this.initLane(lane);
                }

                this.timers[lane] -= this.worldIndex + 1;
                break;
            case 2:
                // The hit scores on the first update after the key press.
                if (!this.doneFlags[lane]) {
                    this.doneFlags[lane] = true;
                    this.advanceCount();
                }

                if (this.timers[lane] <= 0) {
                    this.laneStates[lane] = 0;
                    this.initLane(lane);
                }

                this.timers[lane] -= this.worldIndex + 1;
            default:
                break;
        }
    }

    private void advanceCount() {
        if (this.score < 999) {
            ++this.score;
        }

        // Scores of 30, 60, 90 and 120 each raise worldIndex and set state 3; otherwise state goes
        // to 1. The score stops growing at 999.
        if (this.score % 30 == 0 && this.score <= 120 && this.score < 999) {
            ++this.worldIndex;
            this.state = 3;
        } else {
            this.state = 1;
        }
    }

    private boolean isLaneDone(int lane) {
        switch (this.laneStates[lane]) {
            case 1:
                // Returns true for an unhit kind 0 or 1 that has reached full height and fallen
                // back to 0, and for a hit kind 2 or 3. Kind 4 never returns true.
                if (this.timers[lane] > 0 || this.progressCounts[lane] < 49 || this.kinds[lane] != 0 && this.kinds[lane] != 1) 
                    break;
                return true;

            case 2:
                switch (this.kinds[lane]) {
                    case 2:
                    case 3:
                        return true;
                }

                break;
        }

        return false;
    }

    public final void paint(ImageRenderer graphics) {
        super.paint(graphics);
        
        for (int lane = 0; lane < 3; ++lane) {
            this.drawLaneBase(graphics, lane);
            // The bonus is drawn only on the paint right after a hit, because the flag is cleared
            // here.
            if (this.laneStates[lane] == 2 && this.hitFlags[lane]) {
                this.drawBonus(graphics, lane, this.timers[lane]);
                this.hitFlags[lane] = false;
            }

            this.drawLane(graphics, this.kinds[lane], lane, this.timers[lane]);
        }

        this.drawOverlay(graphics);
    }

    private void drawLaneBase(ImageRenderer graphics, int laneIndex) {
        // Lanes sit 50 pixels apart at x 10, 60 and 110. The middle lane's base line is at y 90
        // and the outer lanes' base lines are at 159.
        int baseX = 10 + (laneIndex * 50);
        int baseY = (laneIndex % 2 == 1) ? 90 : 159;
        graphics.drawImageClipped(12, baseX, baseY, 53, 12, -122, -38);
    }

    private void drawLane(ImageRenderer graphics, int laneType, int laneIndex, int timer) {
        int laneX = laneIndex * 50;

        // Each sprite's top is the base line minus timer, and timer also feeds the size argument,
        // so the piece grows upward from the base as the timer rises.
        switch (laneType) {
            case 0:
                graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 41, 0 + timer, -41, 0);
                if (this.laneStates[laneIndex] == 2) {
                    graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 105 : 174) - timer, 41, 0 + (timer > 40 ? 20 : timer - 15), -82, -38);
                }

                break;
            case 1:
                graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 41, 0 + timer, -41, 0);
                if (this.laneStates[laneIndex] == 2) {
                    graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 105 : 174) - timer, 41, 0 + (timer > 40 ? 20 : timer - 15), -82, -38);
                }

                graphics.drawImageClipped(12, 9 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 48, 0 + (timer > 26 ? 26 : timer), -164, 0);
                break;
            case 2:
                graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 41, 0 + timer, 0, 0);
                // Kinds 2 and 3 show their hit sprite only while state is 2.
                if (this.laneStates[laneIndex] == 2 && this.state == 2) {
                    graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 100 : 169) - timer, 41, 0 + (timer > 48 ? 38 : timer - 10), -123, 0);
                }

                break;
            case 3:
                graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 41, 0 + timer, 0, 0);
                graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 90 : 159) - timer, 41, 0 + (timer > 35 ? 35 : timer), -82, 0);
                if (this.laneStates[laneIndex] == 2 && this.state == 2) {
                    graphics.drawImageClipped(12, 16 + laneX, ((laneIndex % 2 == 1) ? 100 : 169) - timer, 41, 0 + (timer > 48 ? 38 : timer - 10), -123, 0);
                }
        }
    }

    private void drawBonus(ImageRenderer graphics, int laneIndex, int timer) {
        int baseX = 2 + (laneIndex * 50);
        int baseY = (laneIndex % 2 == 1) ? 73 : 142;
        graphics.drawImageClipped(12, baseX, baseY - timer, 40, 34, -176, -26);
        graphics.drawImageAnchored(12, 32 + (laneIndex * 50), ((laneIndex % 2 == 1) ? 80 : 149) - timer, 40, 34, -176, -26, 8192);
    }

    public final void onKeyPressed(int key) {
        super.onKeyPressed(key);

        switch (this.state) {
            case 0:
                return;
            case 1:
                switch (key) {
                    case Canvas.KEY_NUM1:
                        // A key counts only while its lane's timer is positive, so a press on an
                        // idle or freshly reset lane does nothing.
                        if (this.timers[0] > 0) {
                            this.hitFlags[0] = true;
                            this.laneStates[0] = 2;
                        }

                        return;
                    case Canvas.KEY_NUM2:
                        if (this.timers[1] > 0) {
                            this.hitFlags[1] = true;
                            this.laneStates[1] = 2;
                        }

                        return;
                    case Canvas.KEY_NUM3:
                        if (this.timers[2] > 0) {
                            this.hitFlags[2] = true;
                            this.laneStates[2] = 2;
                        }

                        return;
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
