/*
 * Dialogs must come from createDialog, which applies the style and the layout holding the message
 * view and centres the window. On a dialog built only with the constructor, setMessage finds no
 * view and does nothing.
 */
package com.quateza.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quateza.jobEtp.R;

/**
 * Small centred dialog showing a loading image and a message while a request runs.
 */
public class QuatezaProgressDialog extends Dialog {

	public QuatezaProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static QuatezaProgressDialog createDialog(Context context) {
		QuatezaProgressDialog dialog = new QuatezaProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}
}
