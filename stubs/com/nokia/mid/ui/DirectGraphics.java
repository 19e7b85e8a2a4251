package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, written from the game's calls: image drawing with a
 * manipulation, of which the game uses the horizontal mirror.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws the image placed by the anchor as Graphics.drawImage places it, mirrored when
     * FLIP_HORIZONTAL is set in manipulation.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
