// Stand-in for the Tencent push SDK's XGPushService, the background service that keeps the push
// connection: with no push server it does nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
