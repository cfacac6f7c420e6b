/*
 * These tests play each of the six games as a scripted player. play(level) goes through the menus
 * into scene 11 + level. Each loop reads private fields of the current scene by reflection,
 * presses digit keys 49 to 51 (1 to 3), and steps one frame at a time. Every loop has a frame cap,
 * so a game that never reaches the awaited state fails an assertion instead of hanging. In these
 * tests, BaseScreen.state is 1 while playing, 2 after game over and 3 during a level-up. finish()
 * then confirms that the level select shows the result that was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The six mini-games, each started as the program starts it, and pausing them (JOBS.md jobs 9 and
 * 10). Each game is played by reading its state and pressing the keys a player would.
 */
public class MiniGameTest extends GameHarness {

    /**
     * Plays until the game is over and its result is saved, and checks that the level select of the
     * same game shows that result.
     */
    private void finish() {
        // Allows up to 5000 frames for the game to end.
        for (int i = 0; i < 5000 && BaseScreen.state != 2; i++) {
            frames(1);
        }
        assertEquals(2, BaseScreen.state);
        int score = BaseScreen.score;
        // Expected heads are the current worldIndex plus one for reaching 150; for example, 150
        // points with worldIndex 2 gives 3.
        int heads = BaseScreen.worldIndex + (score >= 150 ? 1 : 0);
        int level = BaseScreen.currentLevel;
        for (int i = 0; i < 200 && scene() != 11; i++) {
            frames(1);
        }
        assertEquals(11, scene());
        // After returning to the level select, the displayed level, score and heads are read back
        // from the save, so they must match the values captured at game over.
        assertEquals(level, BaseScreen.currentLevel);
        assertEquals(score, BaseScreen.score);
        assertEquals(heads, BaseScreen.worldIndex);
    }

    @Test
    public void movingTargetBarsCatchTheBallUntilOneLandsOnNeither() throws Exception {
        play(1);
        assertEquals(12, scene());
        assertEquals(1, BaseScreen.state);
        Object level = current();
        for (int i = 0; i < 3000 && BaseScreen.score < 3; i++) {
            // Zone one starts 10 right of the first bar, zone two 54 further: centre them on the ball.
            int x = ((int[]) get(level, "xPositions"))[0] >> 10;
            int zone = (Integer) get(level, "zoneOneStart");
            // Keeps the zone start within x - 38 to x - 30. For x = 100, that allows 62 to 70: 49
            // is pressed when the zone is above 70, and 51 when it is below 62.
            if (zone > x - 30 || zone < x - 38) {
                press(zone > x - 30 ? 49 : 51);
            }
            frames(1);
        }
        assertEquals(3, BaseScreen.score);
        for (int i = 0; i < 3000 && BaseScreen.state != 2; i++) {
            int x = ((int[]) get(level, "xPositions"))[0] >> 10;
            // Now steers the bars toward the screen side away from the ball, using 88 as the
            // middle of 176, so the ball misses both zones.
            press(x < 88 ? 51 : 49);
            frames(1);
        }
        finish();
    }

    @Test
    public void stageCommitsReadyLanesUntilOneReachesItsTarget() throws Exception {
        play(2);
        assertEquals(13, scene());
        Object stage = current();
        for (int i = 0; i < 3000 && BaseScreen.score < 3; i++) {
            int lane = (Integer) get(stage, "lane");
            int[] progress = (int[]) get(stage, "progress");
            int[] states = (int[]) get(stage, "laneState");
            // The target is the ready lane (state 1) with the most progress; if no lane qualifies,
            // it stays on the current lane.
            int target = lane;
            for (int j = 0; j < 3; j++) {
                if (states[j] == 1 && progress[j] > progress[target]) {
                    target = j;
                }
            }
            // 1 moves toward lane 2, 3 toward lane 0, 2 commits the selected lane once it is ready.
            if ((Integer) get(stage, "phase") == 0 && (target != lane || ((boolean[]) get(stage, "laneReady"))[lane])) {
                press(target > lane ? 49 : target < lane ? 51 : 50);
            }
            frames(1);
        }
        assertEquals(3, BaseScreen.score);
        finish();
    }

    /**
     * Hits the rising kinds 0 and 1 until count points; with hitAll, any rising lane.
     */
    private void hitLanes(Object lanes, int count, boolean hitAll) throws Exception {
        // Also stops at game over, so a game that ends early does not leave the loop pressing
        // keys.
        for (int i = 0; i < 3000 && BaseScreen.score < count && BaseScreen.state != 2; i++) {
            byte[] kinds = (byte[]) get(lanes, "kinds");
            byte[] states = (byte[]) get(lanes, "laneStates");
            int[] heights = (int[]) get(lanes, "timers");
            for (int lane = 0; lane < 3; lane++) {
                // A lane counts as rising in state 1 with a positive timer. Kind 2 is hit only
                // when hitAll is true.
                if (states[lane] == 1 && heights[lane] > 0 && (hitAll || kinds[lane] < 2)) {
                    press(49 + lane);
                }
            }
            frames(1);
        }
    }

    @Test
    public void laneHitsRisingLanesUntilOneSinksUnhit() throws Exception {
        play(3);
        assertEquals(14, scene());
        hitLanes(current(), 3, false);
        assertEquals(3, BaseScreen.score);
        finish();
    }

    @Test
    public void memoryRightAnswersScoreAndAWrongOneEndsTheGame() throws Exception {
        play(4);
        assertEquals(15, scene());
        Object memory = current();
        // Shift 0 presses the correct slot, so two rounds give 2 points. Shift 1 presses the next
        // slot mod 3, which is always wrong and must end the game without adding a point.
        answer(memory, 0, 2);
        assertEquals(2, BaseScreen.score);
        answer(memory, 1, 1);
        finish();
        assertEquals(2, BaseScreen.score);
    }

    /**
     * Evades each item until count points or a hit; every active item stays within its six frames
     * of at most 10 ticks.
     */
    private void evade(Object match, int count) throws Exception {
        for (int i = 0; i < 3000 && BaseScreen.score < count && BaseScreen.state != 2; i++) {
            int[] states = (int[]) get(match, "slotStates");
            int[] timers = (int[]) get(match, "slotTimers");
            int interval = (Integer) get(match, "interval");
            for (int slot = 0; slot < 6; slot++) {
                // Checks every frame that no active item's timer reaches 60.
                assertTrue(states[slot] == 0 || timers[slot] < 60);
                // The item strikes at 2.5 intervals; the key's evasion lasts one interval.
                if (states[slot] == 1 && timers[slot] == interval * 2) {
                    // Slots 0 and 3, 1 and 4, and 2 and 5 share the keys 49, 50 and 51.
                    press(49 + slot % 3);
                }
            }
            frames(1);
        }
    }

    @Test
    public void matchEvadesEachItemUntilOneHits() throws Exception {
        play(5);
        assertEquals(16, scene());
        evade(current(), 3);
        assertEquals(3, BaseScreen.score);
        finish();
    }

    @Test
    public void matchItemsExpireWhenALaterSpawnShortensTheInterval() throws Exception {
        play(5);
        Object match = current();
        // From the second level-up the interval is 8 or 3 at random, set anew at each spawn.
        BaseScreen.score = 59;
        BaseScreen.worldIndex = 1;
        evade(match, 90);
        assertEquals(90, BaseScreen.score);
    }

    @Test
    public void rhythmMatchesEachLanesKeyUntilOneIsMissed() throws Exception {
        play(6);
        assertEquals(17, scene());
        Object rhythm = current();
        for (int i = 0; i < 3000 && BaseScreen.score < 3; i++) {
            int[] states = (int[]) get(rhythm, "laneStates");
            int[] keys = (int[]) get(rhythm, "laneKeys");
            int[] x = (int[]) get(rhythm, "laneX");
            // Only the first lane in state 1 is handled each frame. Its key is pressed once laneX
            // passes 5.
            for (int lane = 0; lane < states.length; lane++) {
                if (states[lane] == 1) {
                    if (x[lane] > 5) {
                        press(49 + keys[lane]);
                    }
                    break;
                }
            }
            frames(1);
        }
        assertEquals(3, BaseScreen.score);
        finish();
    }

    @Test
    public void pauseResumesTheSameGameWhereItWas() throws Exception {
        play(4);
        Drawable memory = current();
        frames(10);
        // Keeps the cards reference so the test can later prove the scene was resumed, not
        // rebuilt.
        Object cards = get(memory, "cards");
        // -7 opens the pause scene (6), and 53 resumes the same scene object, still in state 1.
        press(-7);
        assertEquals(6, scene());
        press(53);
        assertEquals(15, scene());
        assertSame(memory, current());
        assertEquals(1, BaseScreen.state);

        // Hiding the canvas pauses the loop and shows the pause scene. Showing it again unpauses
        // the loop but leaves scene 6 on screen.
        this.game.getCanvas().hideNotify();
        assertTrue(this.game.paused);
        assertEquals(6, scene());
        this.game.getCanvas().showNotify();
        assertFalse(this.game.paused);
        assertEquals(6, scene());
        press(56, 53);
        assertEquals(5, scene());
        press(-7);
        assertEquals(6, scene());

        // Back To Title: the main menu offers Resume Game first.
        press(56, 56, 53);
        assertEquals(3, scene());
        press(53);
        assertEquals(15, scene());
        assertSame(memory, current());

        press(-6);
        assertEquals(3, scene());
        // -5 on the main menu resumes the very same scene, with the same cards array, and it stays
        // playable.
        press(-5);
        assertSame(memory, current());
        assertSame(cards, get(memory, "cards"));
        answer(memory, 0, 1);
        assertEquals(1, BaseScreen.score);
    }

    @Test
    public void levelUpsComeEvery30PointsUpTo120AndReaching150EarnsAHead() throws Exception {
        play(4);
        Object memory = current();
        // From 29, one right answer makes 30: worldIndex becomes 1, and state 3 holds for a while
        // before play returns to state 1.
        BaseScreen.score = 29;
        answer(memory, 0, 1);
        assertEquals(30, BaseScreen.score);
        assertEquals(1, BaseScreen.worldIndex);
        assertEquals(3, BaseScreen.state);
        for (int i = 0; i < 100 && BaseScreen.state == 3; i++) {
            frames(1);
        }
        assertEquals(1, BaseScreen.state);

        BaseScreen.score = 119;
        answer(memory, 0, 1);
        assertEquals(2, BaseScreen.worldIndex);
        frames(100);
        // 150 is past the last level-up at 120, so worldIndex stays 2 and no level-up state is
        // entered. The head for 150 is added only in the save.
        BaseScreen.score = 149;
        answer(memory, 0, 1);
        assertEquals(150, BaseScreen.score);
        assertEquals(2, BaseScreen.worldIndex);
        assertEquals(1, BaseScreen.state);

        answer(memory, 1, 1);
        finish();
        assertEquals(150, BaseScreen.score);
        assertEquals(3, BaseScreen.worldIndex);
    }

    @Test
    public void hittingAManEndsTheLaneGame() throws Exception {
        play(3);
        Object lanes = current();
        BaseScreen.score = 29;
        // Scoring up to 30 brings the first level-up, after which kind 2 may rise.
        hitLanes(lanes, 30, false);
        assertEquals(1, BaseScreen.worldIndex);
        // From the first level-up on, kind 2 may rise too: hitting it ends the game.
        hitLanes(lanes, 999, true);
        assertEquals(2, BaseScreen.state);
        byte[] kinds = (byte[]) get(lanes, "kinds");
        byte[] states = (byte[]) get(lanes, "laneStates");
        // At game over, some lane must show kind 2 in state 2, meaning it was hit.
        boolean manHit = false;
        for (int lane = 0; lane < 3; lane++) {
            manHit |= states[lane] == 2 && kinds[lane] == 2;
        }
        assertTrue(manHit);
    }

    @Test
    public void anUnreadyLaneIsNotCommittedAndNoAnswerInTimeEndsTheMemoryGame() throws Exception {
        play(2);
        Object stage = current();
        // Pressing 50 at once commits lane 0 before it is ready. The test expects phase 2, bit 2
        // clear in lane 0's state, and no point scored.
        press(50);
        assertEquals(2, get(stage, "phase"));
        assertEquals(0, ((int[]) get(stage, "laneState"))[0] & 2);
        frames(10);
        assertEquals(0, BaseScreen.score);

        // To the main menu, then New Game and the fourth game.
        press(-6, 54, 53, 51, 51, 51, 50, -6);
        assertEquals(15, scene());
        // No answer is given here, so the memory game must end on its own with a score of 0.
        finish();
        assertEquals(0, BaseScreen.score);
    }
}
