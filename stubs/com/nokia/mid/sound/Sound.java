/*
 * Stand-in for Nokia's device API, which no registry serves: the emulated phone has no speaker, so
 * a Sound only keeps its state, playing (0) or stopped (1), and reports each change to its
 * listener.
 */
package com.nokia.mid.sound;

public final class Sound {
    private SoundListener listener;
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public final void init(byte[] data, int type) {
    }

    public final void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * loops 0 plays until stop is called.
     */
    public final void play(int loops) {
        this.setState(0);
    }

    public final void stop() {
        this.setState(1);
    }

    private void setState(int state) {
        if (this.state != state && this.listener != null) {
            this.listener.soundStateChanged(this, state);
        }
        this.state = state;
    }
}
