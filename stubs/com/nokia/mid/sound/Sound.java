package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound: the speaker is a device the
 * emulator does not have, so a sound is kept but not heard.
 */
public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
