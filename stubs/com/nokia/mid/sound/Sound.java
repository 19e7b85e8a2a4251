package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API, written from the game's calls: the phone's tone player is
 * a device, so this one makes no sound. It takes the tone data and its format without decoding
 * them, keeps its state and gain, and tells its listener when it starts playing and when it is
 * stopped. A sound played with loop count 0 plays until it is stopped.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private final int format;
    private int state = SOUND_STOPPED;
    private int gain;
    private SoundListener listener;

    public Sound(byte[] data, int format) {
        this.data = data;
        this.format = format;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * The loop count is ignored, so any count plays until stop. The Nokia class stops after that
     * many plays, unless the count is 0.
     */
    public void play(int loop) {
        changeState(SOUND_PLAYING);
    }

    public void stop() {
        if (state == SOUND_PLAYING) {
            changeState(SOUND_STOPPED);
        }
    }

    private void changeState(int newState) {
        state = newState;
        if (listener != null) {
            listener.soundStateChanged(this, newState);
        }
    }
}
