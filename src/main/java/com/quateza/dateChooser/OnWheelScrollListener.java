/*
 * Callback pair bracketing a wheel's scroll, one call at start and one at finish.
 */
package com.quateza.dateChooser;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
