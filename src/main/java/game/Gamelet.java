package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

/**
 * Static instance lets the canvas thread call notifyDestroyed when its loop ends; it is cleared in
 * destroyApp.
 */
public class Gamelet extends MIDlet {

    public static Gamelet instance;

    public GameCanvas canvas;

    public void startApp() {
        instance = this;
        SoundPlayer.volume = 255;

        // The canvas and its frame thread are created on the first startApp call only; on a
        // resume after pauseApp the running ones go on.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);

            (new Thread(canvas)).start();
        }
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        instance = null;
    }
}
