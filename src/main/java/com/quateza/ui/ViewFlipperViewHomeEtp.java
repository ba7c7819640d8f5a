/*
 * Builds a home-page ad carousel: one full-size ImageView per entry of Init.Home_Top_Ads inside a
 * ViewFlipper, with a row of dot indicators laid over the bottom. Pages advance on their own every
 * five seconds through MainEtpActivity.timer, and also on horizontal swipes or calls to setPre and
 * setNext. The flipper, dot row, animations and page index are static, so all instances and both
 * static methods share them, and each new instance replaces them with its own views.
 * Init.Home_Top_Ads and MainEtpActivity.ctx are read during construction.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ViewFlipperViewHomeEtp extends FrameLayout {

	private static ViewFlipper mViewFlipper;
	/**
	 * Position of the page shown, from 0 to ad count minus one; the timer wraps it, while swipes
	 * and setPre/setNext stop at either end.
	 */
	private static int currentAdImgIndex = 0;
	private static Animation left2RightInAnimation;
	private static Animation left2RightOutAnimation;
	private static Animation right2LeftInAnimation;
	private static Animation right2LeftOutAnimation;
	private static LinearLayout mTipLinearLayout;
	private Context context;
	/**
	 * Duration in milliseconds of each of the four slide animations.
	 */
	private static int animationDuration = 500;
	/**
	 * X positions of the last touch down and up, compared to tell the swipe direction.
	 */
	private float startX = 0;
	private float endX = 0;

	public ViewFlipperViewHomeEtp(Context context) {
		super(context);
		this.context = context;
		setView();
	}

	public ViewFlipperViewHomeEtp(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setView();
	}

	public ViewFlipperViewHomeEtp(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setView();
	}

	/**
	 * Every constructor calls this; it rebuilds the shared static views, so the last instance
	 * built is the one the timer and static methods drive.
	 */
	private void setView() {
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		mViewFlipper = new ViewFlipper(context);
		mTipLinearLayout = new LinearLayout(context);
		// The dot row starts hidden.
		mTipLinearLayout.setVisibility(View.INVISIBLE);
		// Each animation slides a page one full screen width; on a 1080-pixel-wide screen
		// right2LeftIn starts at x = 1080 and ends at 0, while right2LeftOut moves the old page
		// from 0 to -1080.
		left2RightInAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
		left2RightInAnimation.setDuration(animationDuration);
		left2RightOutAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
		left2RightOutAnimation.setDuration(animationDuration);
		right2LeftInAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
		right2LeftInAnimation.setDuration(animationDuration);
		right2LeftOutAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
		right2LeftOutAnimation.setDuration(animationDuration);

		for (int i = 0; i < Init.Home_Top_Ads.length(); i++) {
			try {
				final ImageView image = new ImageView(context);
				mViewFlipper.addView(image);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// The ad's click target is kept as the view's tag and read back in the click
				// listener.
				image.setTag(Init.Home_Top_Ads.getJSONObject(i).get("click")
						.toString());
				// 开源图片加载
				QuatezaBitmap bm = QuatezaBitmap.create(MainEtpActivity.ctx);
				bm.configLoadingImage(R.drawable.loading2);
				bm.configLoadfailImage(R.drawable.loadingfail2);
				bm.display(image, Init.Home_Top_Ads.getJSONObject(i)
						.get("img").toString());
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = image.getTag().toString();
						if (url.startsWith("http://")) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							MainEtpActivity.ctx.startActivity(intent);
						}
					}
				});
			} catch (Exception e) {
				// An ad whose JSON read fails is reported and the loop moves on to the next one.
				e.printStackTrace();
			}
		}
		addView(mViewFlipper);
		// One dot per ad, built in the same order as the pages so dot i matches page i; dot 0
		// starts selected to match the first page.
		for (int i = 0; i < Init.Home_Top_Ads.length(); i++) {
			ImageView image = new ImageView(context);
			if (i == 0) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point_normal);
			}
			image.setPadding(5, 0, 5, 20);
			mTipLinearLayout.addView(image);
		}
		mTipLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(mTipLinearLayout);

		// Cancelling the old timer stops slideshow tasks from an earlier instance before a fresh
		// timer takes the new task.
		if (MainEtpActivity.timer != null) {
			MainEtpActivity.timer.cancel();
			MainEtpActivity.timer = new Timer();
		}

		// First advance after 5 s, then every 5 s; the TimerTask runs on the timer thread, so the
		// view work is posted to the UI thread.
		MainEtpActivity.timer.schedule(new TimerTask() {
			public void run() {
				MainEtpActivity.ctx.runOnUiThread(new Runnable() {
					public void run() {
						mViewFlipper.setInAnimation(right2LeftInAnimation);
						mViewFlipper.setOutAnimation(right2LeftOutAnimation);
						for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
							ImageView img = (ImageView) mTipLinearLayout
									.getChildAt(i);
							// The dot is marked for the page showNext brings. The index then
							// wraps: with 3 ads it goes 0, 1, 2, 0.
							if (i == (currentAdImgIndex + 1) % Init.Home_Top_Ads.length()) {
								img.setImageResource(R.drawable.point_selected);
							} else {
								img.setImageResource(R.drawable.point_normal);
							}
						}
						mViewFlipper.showNext();
						// After the last ad the index returns to 0, matching the dot picked above.
						if (currentAdImgIndex >= Init.Home_Top_Ads.length() - 1) {
							currentAdImgIndex = 0;
						} else {
							currentAdImgIndex += 1;
						}
					}
				});
			}
		}, 5000, 5000);
	}

	// 滑屏监听
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps this view receiving the rest of a gesture, so
		// ACTION_UP arrives after ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			endX = event.getX();
			// The old index is saved so its dot can be cleared after the move.
			int lastIndex = currentAdImgIndex;

			// 从左往右
			if (currentAdImgIndex > 0 && endX > startX) {
				// A rightward swipe goes back one page unless already on the first; since endX >
				// startX here, the leftward branch below cannot also run.
				mViewFlipper.setInAnimation(left2RightInAnimation);
				mViewFlipper.setOutAnimation(left2RightOutAnimation);
				mViewFlipper.showPrevious();
				currentAdImgIndex--;
				if (currentAdImgIndex < 0) {
					currentAdImgIndex = 0;
				}
			}
			// 从右往左
			if (currentAdImgIndex < Init.Home_Top_Ads.length() - 1
					&& endX < startX) {
				// A leftward swipe goes forward unless on the last page; with 3 ads at index 2
				// nothing happens.
				mViewFlipper.setInAnimation(right2LeftInAnimation);
				mViewFlipper.setOutAnimation(right2LeftOutAnimation);
				mViewFlipper.showNext();
				currentAdImgIndex++;
				if (currentAdImgIndex > Init.Home_Top_Ads.length() - 1) {
					currentAdImgIndex = Init.Home_Top_Ads.length() - 1;
				}
			}
			// 显示当前小点
			ImageView lastTipImageView = (ImageView) mTipLinearLayout
					.getChildAt(lastIndex);
			ImageView currTipImageView = (ImageView) mTipLinearLayout
					.getChildAt(currentAdImgIndex);
			// When no page changed, lastIndex equals the current index and that dot ends selected
			// because it is set second.
			lastTipImageView.setImageResource(R.drawable.point_normal);
			currTipImageView.setImageResource(R.drawable.point_selected);
		}
			break;
		}
		return true;
	}

	// 广告位向前滑动
	public static void setPre() {
		// Static entry point that steps back one page on the shared flipper; the index stops at 0
		// instead of wrapping.
		mViewFlipper.setInAnimation(left2RightInAnimation);
		mViewFlipper.setOutAnimation(left2RightOutAnimation);
		mViewFlipper.showPrevious();
		currentAdImgIndex--;
		if (currentAdImgIndex < 0) {
			currentAdImgIndex = 0;
		}
		// The dot of the page now shown is marked: going from 2 to 1 selects dot 1.
		for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
			ImageView img = (ImageView) mTipLinearLayout.getChildAt(i);
			if (i == currentAdImgIndex) {
				img.setImageResource(R.drawable.point_selected);
			} else {
				img.setImageResource(R.drawable.point_normal);
			}
		}
	}

	// 广告位向后滑动
	public static void setNext() {
		// Static entry point that steps forward: the dots are marked for the page shown before the
		// move and every dot is hidden, then the index advances and stops at the last ad.
		for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
			ImageView img = (ImageView) mTipLinearLayout.getChildAt(i);
			if (i == currentAdImgIndex) {
				img.setImageResource(R.drawable.point_selected);
			} else {
				img.setImageResource(R.drawable.point_normal);
			}
			img.setVisibility(View.INVISIBLE);
		}
		mViewFlipper.setInAnimation(right2LeftInAnimation);
		mViewFlipper.setOutAnimation(right2LeftOutAnimation);
		mViewFlipper.showNext();
		currentAdImgIndex++;
		if (currentAdImgIndex > Init.Home_Top_Ads.length() - 1) {
			currentAdImgIndex = Init.Home_Top_Ads.length() - 1;
		}
	}
}
