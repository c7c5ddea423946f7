package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI class, which no registry serves: a Canvas that takes the whole
 * screen, so that getWidth and getHeight give the full size from the subclass constructor on.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Key code of the left soft key.
     */
    public static final int KEY_SOFT1 = -6;

    protected FullCanvas() {
	setFullScreenMode( true );
    }
}
