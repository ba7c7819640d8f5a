package com.quateza.navi;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;

/**
 * The app's Application (named in the manifest). MyGeneralListener receives the map manager's
 * network and key errors.
 */
public class DemoApplication extends Application {

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.w("DemoApplication", "map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.w("DemoApplication", "map key error " + iError);
		}
	}
}
