/*
 * Callback a wheel uses to report its value moving from oldValue to newValue.
 */
package com.quateza.dateChooser;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
