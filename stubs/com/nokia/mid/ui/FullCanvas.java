package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Replacement of the Nokia UI API's FullCanvas, written for MIDP 2.0:
 * a Canvas shown full screen, with the key codes of the phone's soft keys.
 */
public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_SOFTKEY3 = -5;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
