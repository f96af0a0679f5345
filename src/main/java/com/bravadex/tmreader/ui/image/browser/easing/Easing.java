/*
 * Easing curves mapping elapsed time over a duration to a value from begin shifted by change.
 */
package com.bravadex.tmreader.ui.image.browser.easing;

/**
 *  缓动函数接口，用于实现view各种渐变效果
 */
public interface Easing {
	double easeOut(double time, double begin, double change, double duration);

	double easeInOut(double time, double begin, double change, double duration);
}
