/*
 * MIDlet entry point that creates and starts the game host once and ignores any later startApp
 * calls.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private static boolean started;

    public final void startApp() {
        if (!started) {
            new GameHost(this, (byte)0, (short)24, (short)7).start();
            started = true;
        }
    }

    public final void pauseApp() {

    }

    public final void destroyApp(boolean b) {
        
    }
}
