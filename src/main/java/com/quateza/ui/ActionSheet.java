/*
 * Builds the whole sheet in code in the private constructor: a padded vertical panel with one view
 * per title, then a cancel button set apart by a 10dp margin, in a transparent, full-width window
 * pinned to the bottom. The mCancel flag is shared between the click listeners and the single
 * dismiss listener: it starts true, and an item click sets it false before dismissing, so every
 * way of closing reports through one onDismiss call. Builder only collects the options, and its
 * show() builds and shows a new sheet each time.
 */
package com.quateza.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * A sheet of buttons sliding in at the bottom of the screen, with a cancel button under them.
 * Tapping an item calls onOtherButtonClick with its position in the titles, then onDismiss with
 * isCancel false; cancel, back or a touch outside call onDismiss with isCancel true. With
 * firstTitle(true), item 0 is a caption that cannot be tapped.
 */
public class ActionSheet extends Dialog {

	public interface ActionSheetListener {
		void onOtherButtonClick(ActionSheet actionSheet, int index);

		void onDismiss(ActionSheet actionSheet, boolean isCancel);
	}

	private final ActionSheetListener mListener;
	/**
	 * Any close that does not pass through an item, such as the back key, a touch outside or the
	 * cancel button, leaves this true.
	 */
	private boolean mCancel = true;

	/**
	 * The sheet is a Dialog, so the fragment manager the callers pass is not needed.
	 */
	public static Builder create(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	private ActionSheet(Context context, String cancelTitle, Vector<String> titles, boolean firstTitle,
			boolean cancelableOnTouchOutside, ActionSheetListener listener) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;
		// With density 2.0, for example, the padding is 20 px on each side.
		int padding = (int) (10 * dp);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		for (int i = 0; i < titles.size(); i++) {
			TextView item;
			// The caption is a plain TextView with no listener, so index 0 is never reported and
			// the first tappable item reports 1. Indices always match positions in titles.
			if (firstTitle && i == 0) {
				item = new TextView(context);
				item.setTextColor(Color.GRAY);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				item.setPadding(padding, padding, padding, padding);
			} else {
				final int index = i;
				item = new Button(context);
				item.setTextColor(Color.DKGRAY);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This must be set before dismiss(), because dismiss() fires the dismiss
						// listener, which reads the flag.
						mCancel = false;
						// With no listener set, a tap only closes the sheet.
						if (mListener != null) {
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss();
					}
				});
			}
			item.setGravity(Gravity.CENTER);
			item.setBackgroundColor(Color.WHITE);
			item.setText(titles.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The gap between items is 1dp, but at least 1 px: at density 0.75, (int) dp is 0, and
			// the max raises it to 1.
			lp.topMargin = i == 0 ? 0 : Math.max(1, (int) dp);
			panel.addView(item, lp);
		}
		Button cancel = new Button(context);
		cancel.setText(cancelTitle);
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancel.setBackgroundColor(Color.WHITE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCancel = true;
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding;
		panel.addView(cancel, lp);
		setContentView(panel);

		Window window = getWindow();
		// The transparent background lets only the white items and the gaps between them show, and
		// the setLayout call makes the sheet span the screen width.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Builder leaves this false unless setCancelableOnTouchOutside(true) was called.
		setCanceledOnTouchOutside(cancelableOnTouchOutside);
		// Every dismissal passes through here, so onDismiss fires exactly once per sheet.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismiss(ActionSheet.this, mCancel);
				}
			}
		});
	}

	public static class Builder {
		private final Context mContext;
		private String mCancelButtonTitle;
		/**
		 * The default empty list gives a sheet with only the cancel button. A list that is passed
		 * in is stored as the same object, and it must not be null, because the constructor calls
		 * titles.size().
		 */
		private Vector<String> mOtherButtonTitles = new Vector<String>();
		private boolean mFirstTitle;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder firstTitle(boolean firstTitle) {
			mFirstTitle = firstTitle;
			return this;
		}

		public Builder setOtherButtonTitles(Vector<String> titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Each call builds a new sheet, so its mCancel starts at true again.
		 */
		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet(mContext, mCancelButtonTitle, mOtherButtonTitles, mFirstTitle,
					mCancelableOnTouchOutside, mListener);
			sheet.show();
			return sheet;
		}
	}
}
