/*
 * Cubic easing curves that move a value from begin toward begin plus change as time runs to
 * duration.
 */
package com.bravadex.tmreader.ui.image.browser.easing;

/**
 *  立方的缓动函数实现类
 */
public class CubicEasing implements Easing {
	@Override
	public double easeOut(double time, double begin, double change, double duration) {
		return change * ((time = time / duration - 1) * time * time + 1) + begin;
	}

	@Override
	public double easeInOut(double time, double begin, double change, double duration) {
		// Time is rescaled to 0..2; at halfway, time becomes 1 and the result is begin plus half
		// of change.
		if ((time /= duration / 2) < 1)
			return change / 2 * time * time * time + begin;
		return change / 2 * ((time -= 2) * time * time + 2) + begin;
	}
}
