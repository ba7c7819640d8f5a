package com.quateza.dateChooser;

/**
 * The wheel the listener interfaces of this package refer to. No screen of the app shows a
 * wheel, so it holds nothing.
 */
public class WheelView {
}
