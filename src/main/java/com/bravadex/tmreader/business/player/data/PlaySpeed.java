/*
 * Holds one static playback speed for the whole process; it starts at 1.0, and set stores any
 * value given.
 */
package com.bravadex.tmreader.business.player.data;

public class PlaySpeed {

	private static float speed = 1.0F;

	public static float getSpeed() {
		return speed;
	}

	public static void setSpeed(float speed) {
		PlaySpeed.speed = speed;
	}
}
