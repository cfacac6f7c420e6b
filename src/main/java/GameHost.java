/*
 * Keeps a table of scenes and switches between them. setScreen clears the outgoing scene's slot,
 * builds a fresh scene for the new index and then calls its enter(). The state byte changes that
 * path: state 1 keeps the outgoing slot filled, and state 2 reuses whatever is already stored for
 * the target index instead of building a new one. Menus record the scene to return to with
 * setNextScreen and read it back when they resume.
 */
import javax.microedition.midlet.MIDlet;

public final class GameHost
extends GameLoop {
    private GameSettings settings;
    private byte state = 0;
    /**
     * Stays -1 until a level start calls setNextScreen; Resume Game passes this value straight to
     * setScreen.
     */
    private byte nextScreen = -1;

    public GameHost(MIDlet midlet, byte startScreen, short imageCount, short soundCount) {
        super(midlet, imageCount, soundCount);
        this.settings = new GameSettings();
        // There are 18 slots, one for each scene index 0 to 17 that setScreen can build.
        this.scenes = new Drawable[18];
        this.setScreen(startScreen);
    }

    /**
     * screen must be 0 to 17. In state 2 its slot must already hold a scene, because enter() is
     * called on whatever is stored there. For example, Resume Game sets state 2 and passes 12, so
     * scenes[12] is entered again without a new instance.
     */
    public final synchronized void setScreen(byte screen) {
        if (this.state != 1) {
            this.scenes[this.sceneIndex] = null;
        }
        this.sceneIndex = screen;
        if (this.state != 2) {
            switch (screen) {
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: {
                    this.scenes[screen] = new MenuScreen(this, this.settings);
                    break;
                }
                case 11: {
                    this.scenes[screen] = new LevelSelectScreen(this, this.settings);
                    break;
                }
                case 12: {
                    this.scenes[screen] = new MovingTargetLevel(this, this.settings);
                    break;
                }
                case 13: {
                    this.scenes[screen] = new StageScene(this, this.settings);
                    break;
                }
                case 14: {
                    this.scenes[screen] = new LaneScene(this, this.settings);
                    break;
                }
                case 15: {
                    this.scenes[screen] = new MemoryGameScreen(this, this.settings);
                    break;
                }
                case 16: {
                    this.scenes[screen] = new MatchScreen(this, this.settings);
                    break;
                }
                case 17: {
                    this.scenes[screen] = new RhythmScreen(this, this.settings);
                }
            }
        }
        this.scenes[screen].enter();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final void setNextScreen(byte screen) {
        this.nextScreen = screen;
    }

    public final byte getNextScreen() {
        return this.nextScreen;
    }
}
