// Stand-in for the Baidu location SDK's LocationClient (a device's position source): between
// start() and stop(), requestLocation() posts one BDLocation to every registered listener on the
// main thread. The fix is read from the system properties "stub.location.lat" and
// "stub.location.lon" (degrees; defaults 30.0 and 120.0).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("stub.location.lat", "30.0")),
				Double.parseDouble(System.getProperty("stub.location.lon", "120.0")));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped before the fix lands reports nothing.
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
