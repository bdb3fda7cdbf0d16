package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl: the backlight is a device
 * the emulator does not have, so setting it does nothing.
 */
public class DeviceControl {
	public static void setLights(int num, int level) {
	}
}
