// Stand-in for the Baidu map SDK's BMapManager (the SDK's engine set up before a MapView is
// inflated): it only keeps the key and the listener; there is no engine to start, so init always
// succeeds and the listener is never called.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final Application app;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Application app) {
		this.app = app;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	/** Drops the key and the listener that init kept. */
	public void destroy() {
		key = null;
		listener = null;
	}
}
