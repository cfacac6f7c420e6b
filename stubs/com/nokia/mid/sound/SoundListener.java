/*
 * Stand-in for Nokia's device API, which no registry serves: told of a Sound's state changes.
 */
package com.nokia.mid.sound;

public interface SoundListener {
    public void soundStateChanged(Sound sound, int event);
}
