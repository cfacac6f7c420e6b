/**
 * Shared by every scene: the two bitmap fonts' tables, and each game's saved score and level-ups,
 * kept in record 1 of the RMS store "GameSave", three bytes a game (score high, score low, heads).
 */
public final class GameSettings {
    /**
     * True while saved progress exists, that is while the store exists.
     */
    public static boolean hasSave;
    /**
     * Glyph widths and characters of the 14-pixel score font in image 5.
     */
    public static byte[] scoreFontWidths = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    public static char[] scoreFontChars = "0123456789".toCharArray();
    /**
     * Glyph widths and characters of the 11-pixel menu font in image 2.
     */
    public static byte[] menuFontWidths = { 4, 3, 4, 4, 3, 5, 3, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 8, 7, 7, 7, 7, 7, 7, 7, 7, 3, 7, 7, 7, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 3, 3, 6, 3, 8, 6, 6, 6, 6, 5, 6, 5, 6, 6, 8, 6, 6, 6, 9 };
    public static char[] menuFontChars = " !(),-.0123456789:?@ABCDEFGHIJKLMNOPQRSTUVWXYZ^`abcdefghijklmnopqrstuvwxyz\u2026".toCharArray();
    private byte[] progress = new byte[18];
    private int lastScore;
    private int unlockedWorld;

    public GameSettings() {
        hasSave = RecordStoreUtil.canOpen("GameSave");
        if (hasSave) {
            this.progress = RecordStoreUtil.readRecord("GameSave", 1);
        }
    }

    public final void setLastScore(int score) {
        this.lastScore = score;
    }

    public final void setUnlockedWorld(int world) {
        this.unlockedWorld = world;
    }

    /**
     * Called last at game over: keeps the score and heads set just before for game 0 to 5.
     */
    public final void saveProgress(short game) {
        this.progress[game * 3] = (byte) (this.lastScore >> 8);
        this.progress[game * 3 + 1] = (byte) this.lastScore;
        this.progress[game * 3 + 2] = (byte) this.unlockedWorld;
        if (hasSave) {
            RecordStoreUtil.setRecord("GameSave", 1, this.progress);
        } else {
            RecordStoreUtil.createStore("GameSave");
            RecordStoreUtil.addRecord("GameSave", this.progress);
            hasSave = true;
        }
    }

    public final int getLastScore(int game) {
        return (this.progress[game * 3] & 0xFF) << 8 | this.progress[game * 3 + 1] & 0xFF;
    }

    public final int getUnlockedWorld(int game) {
        return this.progress[game * 3 + 2];
    }

    /**
     * Erases every game's saved progress.
     */
    public final void resetSettings() {
        RecordStoreUtil.deleteStore("GameSave");
        this.progress = new byte[18];
        hasSave = false;
    }
}
