package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API, written from the game's calls: told when a Sound starts
 * playing and when it is stopped.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
