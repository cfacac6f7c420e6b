import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the game as GameMidlet builds it, inside MicroEmulator's headless device with its in-memory
 * RMS, and drives it through the loop's own methods: a frame is one update and one paint.
 */
public abstract class GameHarness {
    private static boolean hostStarted;
    protected GameHost game;
    private final Image screen = Image.createImage(176, 220);

    @BeforeClass
    public static void startHost() {
        if (!hostStarted) {
            Headless.main(new String[0]);
            hostStarted = true;
        }
    }

    @Before
    public void startGame() throws Exception {
        RecordStoreUtil.deleteStore("GameEffect");
        RecordStoreUtil.deleteStore("GameSave");
        SoundManager.setSfxEnabled(true);
        setStatic(SoundManager.class, "playingIndex", -1);
        LevelSelectScreen.setLevel(1);
        setStatic(GameLoop.class, "random", new Random(1));
        this.game = restart();
    }

    /**
     * A new start in the same RMS, as GameMidlet.startApp builds it.
     */
    protected final GameHost restart() {
        return new GameHost(new GameMidlet(), (byte) 0, (short) 24, (short) 7);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected final void frames(int count) {
        for (int i = 0; i < count; i++) {
            this.game.updateScene();
            paint();
        }
    }

    protected final void paint() {
        this.game.getCanvas().paint(this.screen.getGraphics());
    }

    protected final void press(int... keys) {
        for (int key : keys) {
            this.game.keyPressed(key);
            this.game.keyReleased(key);
            paint();
        }
    }

    protected final int scene() {
        return this.game.getSceneIndex();
    }

    protected final Drawable current() {
        return this.game.scenes[this.game.getSceneIndex()];
    }

    /**
     * From the sound prompt to the main menu, sound on.
     */
    protected final void toMenu() {
        press(-6);
        frames(51);
        press(53);
    }

    protected final void play(int level) {
        toMenu();
        startFromMenu(level);
    }

    /**
     * From the main menu, through New Game, the level select and the game's instructions, to the
     * end of the game's intro.
     */
    protected final void startFromMenu(int level) {
        press(-6);
        if (scene() == 10) {
            press(-7);
        }
        for (int i = 1; i < level; i++) {
            press(51);
        }
        press(50, -6);
        for (int i = 0; i < 100 && BaseScreen.state == 0; i++) {
            frames(1);
        }
    }

    /**
     * In the memory game, waits for the answers, picks the correct slot moved by shift, and plays
     * out the round.
     */
    protected final void answer(Object memory, int shift, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            for (int j = 0; j < 500 && !(Boolean) get(memory, "selectionActive"); j++) {
                frames(1);
            }
            press(49 + ((Integer) get(memory, "correctSlot") + shift) % 3);
            for (int j = 0; j < 500 && BaseScreen.state == 1 && (Integer) get(memory, "phase") == 1; j++) {
                frames(1);
            }
        }
    }

    protected static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static int playing() throws Exception {
        Field index = SoundManager.class.getDeclaredField("playingIndex");
        index.setAccessible(true);
        return index.getInt(null);
    }
}
