package com.quateza.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog (date and time pickers, the forced logout notice).
 */
public class HuzAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
