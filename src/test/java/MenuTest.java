/*
 * Each test drives the menus through GameHarness, which starts from a fresh RMS, by pressing keys
 * and stepping frames. It then checks the scene index, BaseScreen's static fields, SoundManager
 * and the saved record. Scene numbers follow GameHost.setScreen: 3 is the main menu, 4 to 10 are
 * other MenuScreen pages, and 11 is the level select. The first test works differently: it starts
 * the real MIDlet and paints its canvas on the display's event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The title, menus, settings, level select and saved progress (JOBS.md jobs 1-8 and 11).
 */
public class MenuTest extends GameHarness {

    /**
     * The timeout bounds the latch wait, which would block forever if the display never ran the
     * callback.
     */
    @Test(timeout = 20000)
    public void startShowsTheCanvasCentredWithWhiteBorders() throws Exception {
        GameMidlet midlet = new GameMidlet();
        midlet.startApp();
        final Display display = Display.getDisplay(midlet);
        // The anonymous Runnable can only capture effectively final locals, so a one-element array
        // carries the canvas back out of it.
        final GameCanvas[] canvas = new GameCanvas[1];
        final Image image = Image.createImage(176, 220);
        final CountDownLatch painted = new CountDownLatch(1);
        // Runs on the host's event thread, after the canvas is shown and between its own paints.
        display.callSerially(new Runnable() {
            public void run() {
                canvas[0] = (GameCanvas) display.getCurrent();
                canvas[0].paint(image.getGraphics());
                painted.countDown();
            }
        });
        // Waits until the callback has painted, so the pixel checks below read a finished frame.
        painted.await();
        ((GameLoop) get(canvas[0], "game")).stop();

        assertTrue(canvas[0].isShown());
        int[] column = new int[220];
        // With a scan length of 1, this copies one pixel per row from the column at x = 88 (the
        // middle of 176) across all 220 rows.
        image.getRGB(column, 0, 1, 88, 0, 1, 220);
        // The 176x220 screen centres the 208 rows of play: 6 white rows above, 6 below.
        assertEquals(0xFFFFFFFF, column[5]);
        assertEquals(0xFF000000, column[6]);
        assertEquals(0xFF000000, column[213]);
        assertEquals(0xFFFFFFFF, column[214]);
    }

    @Test
    public void soundPromptAndSplashLeadToTheMainMenu() {
        assertEquals(0, scene());
        // The prompt's -7 answers with sound off and moves on to scene 1.
        press(-7);
        assertFalse(SoundManager.isSfxEnabled());
        assertEquals(1, scene());
        press(53);
        // Scene 1 holds for 50 frames and changes only on the 51st.
        frames(50);
        assertEquals(1, scene());
        frames(1);
        assertEquals(2, scene());
        frames(30);
        press(35);
        assertEquals(3, scene());
    }

    @Test(timeout = 20000)
    public void mainMenuCyclesWrapsSelectsAndExits() {
        toMenu();
        // New Game, Continue, Setting, Instructions, About: left from the first wraps to About.
        press(52, 53);
        assertEquals(9, scene());
        // Back out of About, then move two steps right to Setting (scene 4).
        press(-7, -4, -4, -5);
        assertEquals(4, scene());
        press(-7, -3, 54, -6);
        assertEquals(11, scene());
        press(-6);
        assertEquals(3, scene());
        press(-7);
        assertTrue(this.game.stopped);
        // The stopped loop ends at once and ends the MIDlet.
        this.game.run();
    }

    /**
     * Saves score 42 and 2 heads for game 0 through the same settings object the scenes share.
     */
    @Test
    public void newGameAsksBeforeErasingSavedProgressAndContinueKeepsTheGame() {
        toMenu();
        press(-6);
        assertEquals(11, scene());
        GameSettings settings = ((BaseScreen) current()).scoreStore;
        settings.setLastScore(42);
        settings.setUnlockedWorld(2);
        settings.saveProgress((short) 0);

        // Moves to game 3 and back out of its instructions; the level select keeps the chosen
        // game.
        press(51, 51, -6, 54, 53);
        assertEquals(11, scene());
        assertEquals(3, BaseScreen.currentLevel);

        press(-6, -6);
        assertEquals(10, scene());
        // Declining the erase prompt keeps the save: the level select reopens on game 1 and shows
        // its 42 points and 2 heads.
        press(-7);
        assertEquals(11, scene());
        assertEquals(1, BaseScreen.currentLevel);
        assertEquals(42, BaseScreen.score);
        assertEquals(2, BaseScreen.worldIndex);

        press(-6, -6);
        assertEquals(10, scene());
        // Confirming the prompt deletes the store. A new GameSettings then finds no store, so its
        // 18 progress bytes stay zero and getLastScore(0) reads 0.
        press(-6);
        assertEquals(11, scene());
        assertFalse(GameSettings.hasSave);
        assertEquals(0, BaseScreen.score);
        assertEquals(0, new GameSettings().getLastScore(0));
    }

    @Test
    public void settingTogglesTheLabelAndAppliesItOnConfirm() throws Exception {
        press(-7);
        frames(51);
        press(53, 54, 54, 53);
        assertEquals(4, scene());
        // The label flips on each 53 press, but SoundManager stays off until the scene is left
        // with -7. Three flips starting from off end on on.
        press(53);
        assertFalse(SoundManager.isSfxEnabled());
        press(53, 53);
        press(-7);
        assertEquals(3, scene());
        assertTrue(SoundManager.isSfxEnabled());
        // Sound just turned on starts the title music.
        assertEquals(0, playing());

        press(54, 54, 53, -5, -7);
        assertFalse(SoundManager.isSfxEnabled());
        assertEquals(-1, playing());
    }

    @Test
    public void instructionsScrollALineAtATimeAndAHeldKeyRepeats() throws Exception {
        toMenu();
        press(54, 54, 54, 53);
        assertEquals(8, scene());
        Object menu = current();
        // Already at the top line, 50 does not move up.
        press(50);
        assertEquals(0, get(menu, "selected"));
        press(56, -2);
        assertEquals(2, get(menu, "selected"));
        press(-1);
        assertEquals(1, get(menu, "selected"));

        // A held key moves once on the press and then repeats every 5 frames: 1 goes to 2 at once,
        // 3 after frame 5, and 4 after frame 10.
        this.game.keyPressed(56);
        frames(4);
        assertEquals(2, get(menu, "selected"));
        frames(1);
        assertEquals(3, get(menu, "selected"));
        frames(5);
        assertEquals(4, get(menu, "selected"));
        this.game.keyReleased(56);
        frames(10);
        assertEquals(4, get(menu, "selected"));

        // Scrolling stops once the last line is on the screen.
        int last = ((String[]) get(menu, "menuItems")).length - (Integer) get(menu, "visibleRows");
        for (int i = 0; i < 200; i++) {
            press(56);
        }
        assertEquals(last, get(menu, "selected"));
        press(-7);
        assertEquals(3, scene());

        // About fits on one page, so it does not scroll.
        press(54, 54, 54, 54, 53);
        assertEquals(9, scene());
        press(56);
        assertEquals(0, get(current(), "selected"));
        press(-7);
        assertEquals(3, scene());
    }

    @Test
    public void levelSelectCyclesGamesAndOpensTheirInstructions() {
        toMenu();
        press(-6);
        assertEquals(11, scene());
        // 49 steps back from game 1 and wraps to game 6; then 51 twice goes forward through 1 to
        // 2.
        press(49);
        assertEquals(6, BaseScreen.currentLevel);
        press(51, 51);
        assertEquals(2, BaseScreen.currentLevel);

        press(53);
        assertEquals(7, scene());
        assertEquals(2, MenuScreen.level);
        press(-7);
        assertEquals(11, scene());
        assertEquals(2, BaseScreen.currentLevel);

        press(50, -6);
        // Starting game 2 builds StageScene (scene 13) and records 13 as the next screen.
        assertEquals(13, scene());
        assertEquals(13, this.game.getNextScreen());
    }

    @Test
    public void savedProgressIsShownByTheLevelSelectAfterARestart() {
        // Both games go into the one 18-byte record, three bytes each. Game 5 uses bytes 15 to 17:
        // 123 is stored as high byte 0, low byte 123, then heads 4.
        GameSettings settings = new GameSettings();
        settings.setLastScore(123);
        settings.setUnlockedWorld(4);
        settings.saveProgress((short) 5);
        settings.setLastScore(7);
        settings.setUnlockedWorld(1);
        settings.saveProgress((short) 1);

        this.game = restart();
        toMenu();
        press(54, 53);
        assertEquals(11, scene());
        // Level 6 shows game index 5's save, so each level reads the save slot one below its
        // number.
        press(49);
        assertEquals(123, BaseScreen.score);
        assertEquals(4, BaseScreen.worldIndex);
        press(51, 51);
        assertEquals(7, BaseScreen.score);
        assertEquals(1, BaseScreen.worldIndex);
        press(51);
        // Game 3 was never saved, so it shows 0.
        assertEquals(0, BaseScreen.score);
    }
}
