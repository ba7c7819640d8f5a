// Stand-in for the Tencent push SDK's XGPushManager (registration with a push service): there is
// no push server, so a registration is only recorded; the last account is readable for tests.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	private static String account = null;

	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}

	/** The account of the last registerPush(Context, String), or null. */
	public static String getRegisteredAccount() {
		return account;
	}
}
