package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API, written from the game's calls: a Canvas in full-screen
 * mode, so the soft keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Commands stay allowed here, while Nokia's FullCanvas throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
