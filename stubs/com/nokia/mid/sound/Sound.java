/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound, which no registry serves. The phone's
 * speaker is a device: this plays nothing, but keeps the state that the game reads, 0 while
 * playing and 1 while stopped.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private int state;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = 1;
	}

	public void setGain(int gain) {
	}

	/**
	 * Never stops by itself, unlike Nokia's.
	 */
	public void play(int loop) {
		state = 0;
	}

	public void stop() {
		state = 1;
	}

	public void resume() {
		state = 0;
	}

	public int getState() {
		return state;
	}
}
