import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sound setting, kept in the RMS store "GameEffect" across starts, and the sounds played
 * through SoundManager (JOBS.md jobs 2, 5 and 12).
 */
public class SoundTest extends GameHarness {

    /**
     * A new start in the same RMS, with SoundManager's setting first set the other way, as a new
     * process would hold it before reading the store.
     */
    private void restartWithSoundSetTo(boolean enabled) throws Exception {
        setStatic(SoundManager.class, "sfxEnabled", enabled);
        this.game = restart();
    }

    @Test
    public void theSoundChoiceIsKeptAcrossRestarts() throws Exception {
        press(-7);
        assertEquals(0, RecordStoreUtil.readRecord("GameEffect", 1)[0]);
        restartWithSoundSetTo(true);
        assertFalse(SoundManager.isSfxEnabled());

        press(-7);
        frames(51);
        press(53, 54, 54, 53, 53, -7);
        assertEquals(3, scene());
        restartWithSoundSetTo(false);
        assertTrue(SoundManager.isSfxEnabled());
        toMenu();
        assertEquals(3, scene());
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
        toMenu();
        assertEquals(0, playing());
        startFromMenu(4);
        assertEquals(1, playing());
        press(49);
        assertEquals(4, playing());
        press(51);
        assertEquals(6, playing());

        BaseScreen.score = 29;
        answer(current(), 0, 1);
        assertEquals(2, playing());
        for (int i = 0; i < 5000 && BaseScreen.state != 2; i++) {
            frames(1);
        }
        assertEquals(3, playing());
        for (int i = 0; i < 200 && scene() != 11; i++) {
            frames(1);
        }
        assertEquals(0, playing());

        // Sound off from the menu's Setting: the music stops and the game stays silent.
        press(-6, 54, 54, 53, 53, -7);
        assertFalse(SoundManager.isSfxEnabled());
        assertEquals(-1, playing());
        press(-6, -7, 50, -6);
        frames(50);
        press(49, 50, 51);
        assertEquals(-1, playing());
    }
}
