package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API, written from the game's calls: the backlight and the
 * vibrator are the phone's devices, which a desktop host does not have, so these do nothing.
 */
public class DeviceControl {

    /**
     * Empty here; on Nokia phones, this sets the brightness of light num to level.
     */
    public static void setLights(int num, int level) {
    }

    public static void startVibra(int frequency, long duration) {
    }
}
