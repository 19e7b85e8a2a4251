/*
 * Wraps one tone sound read from a stream as a four-byte length followed by that many bytes. The
 * listener keeps the static currentSound pointing at whatever sound is playing, so stopPlaying,
 * also called by play, can stop it before the next sound starts.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

public class SoundPlayer implements SoundListener {

    private static Sound currentSound;
    public static int volume = 255;
    private Sound sound;

    public SoundPlayer(DataInputStream inputStream) {
        try {
            byte[] soundData = new byte[inputStream.readInt()];
            inputStream.readFully(soundData);

            // On any read or build failure sound stays null and play does nothing.
            sound = new Sound(soundData, Sound.FORMAT_TONE);

            //listen for sound state changes
            sound.setSoundListener(this);
        } catch (Exception e) { sound = null; }
    }

    //Остановить воспроизведение
    public static void stopPlaying()
    {
        if (currentSound == null) return;

        if (currentSound.getState() == Sound.SOUND_PLAYING)
        {
            try {
                currentSound.stop();
            } catch (Exception e) { currentSound = null; }
        }
    }

    //Применить настройки громкости к звуку
    private boolean applyVolume()
    {
        if (sound == null) return false;

        // Values above 255 are capped; zero or below counts as muted and play returns without
        // sound.
        if (volume > 255) volume = 255;
        if (volume <= 0)
        {
            return false;
        }

        stopPlaying();

        sound.setGain(volume);
        return true;
    }//apply volume level

    //=== Действия ===

    //Проиграть звук
    public void play() {
        if (!applyVolume()) return;

        try {
            sound.play(0);
        } catch (Exception e){}
    }

    public void soundStateChanged(Sound sound, int event) {
        switch (event) {
            case Sound.SOUND_STOPPED:
                // Cleared on stop, so stopPlaying does nothing until another sound starts.
                currentSound = null;
                break;
            case Sound.SOUND_PLAYING:
                currentSound = sound;
                break;
            default:
                break;
        }
    }
}
