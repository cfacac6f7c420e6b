/*
 * Stand-in for Nokia's device API, which no registry serves: the emulated phone has no vibrator,
 * so vibrating does nothing.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    public static final void startVibra(int frequency, long duration) {
    }
}
