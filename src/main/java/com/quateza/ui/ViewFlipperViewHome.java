/*
 * Home-screen ad banner: a ViewFlipper holds one image per entry in Init.Home_Top_Ads, and a row
 * of dot images marks the current one. A shared Timer advances the banner every five seconds, a
 * horizontal swipe moves one ad back or forward, and the static setPre and setNext step it from
 * outside. Every field except the touch coordinates and context is static, so each construction
 * replaces the flipper, dots and animations, and the timer and the static methods act on the
 * latest instance. currentAdImgIndex is what keeps the dots and the flipper in step.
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

public class ViewFlipperViewHome extends FrameLayout {

	/**
	 * Static, and reassigned by every constructor call through setView.
	 */
	private static ViewFlipper mViewFlipper;
	private static LinearLayout mTipLinearLayout;
	private static Animation right2LeftInAnimation;
	private static Animation right2LeftOutAnimation;
	private static Animation left2RightInAnimation;
	private static Animation left2RightOutAnimation;
	/**
	 * Position of the shown ad. ViewFlipper tracks its own child separately, so every move has to
	 * update both.
	 */
	private static int currentAdImgIndex = 0;
	private static int animationDuration = 500;
	/**
	 * X coordinates of the last press and release, compared in onTouchEvent to decide the swipe
	 * direction.
	 */
	private float startX = 0, endX = 0;

	private Context context;

	public ViewFlipperViewHome(Context context) {
		super(context);
		this.context = context;
		setView();
	}

	public ViewFlipperViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setView();
	}

	public ViewFlipperViewHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setView();
	}

	private void setView() {
		// 屏幕宽度
		final int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		mViewFlipper = new ViewFlipper(context);
		mTipLinearLayout = new LinearLayout(context);
		mTipLinearLayout.setVisibility(INVISIBLE);
		// 初始化向右向左滑动动画
		left2RightInAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
		// Slides cover a full screen width in 500 ms: left-to-right brings the new image in from
		// -screenWidth to 0 while the old one leaves from 0 to screenWidth, and the right-to-left
		// pair mirrors this.
		left2RightInAnimation.setDuration(animationDuration);
		left2RightOutAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
		left2RightOutAnimation.setDuration(animationDuration);

		right2LeftInAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
		right2LeftInAnimation.setDuration(animationDuration);
		right2LeftOutAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
		right2LeftOutAnimation.setDuration(animationDuration);

		// 初始化广告图
		for (int i = 0; i < Init.Home_Top_Ads.length(); i++) {
			try {
				final ImageView image = new ImageView(context);
				mViewFlipper.addView(image);
				// 初始化图片及图片点击事件
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// The tag carries the ad's click target to the listener below.
				image.setTag(Init.Home_Top_Ads.getJSONObject(i).get("click").toString());

				QuatezaBitmap bm = QuatezaBitmap.create(MainEtpActivity.ctx);
				bm.configLoadingImage(R.drawable.loading2);
				bm.configLoadfailImage(R.drawable.loadingfail2);
				bm.display(image, Init.Home_Top_Ads.getJSONObject(i).get("img").toString());
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = image.getTag().toString();
						if (url.startsWith("http://")) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri
									.parse(url);
							i.setData(content_url);
							MainEtpActivity.ctx.startActivity(i);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 缺省将第一个广告图展示出来
		this.addView(mViewFlipper);

		// 初始化广告提示图
		for (int i = 0; i < Init.Home_Top_Ads.length(); i++) {
			ImageView image = new ImageView(context);
			// 缺省将第一个广告提示图设置成与广告图中的第一个图对应的颜色
			if (i == 0) {
				// The first dot starts selected to match the first child the flipper shows.
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point_normal);
			}
			image.setPadding(5, 0, 5, 20);
			mTipLinearLayout.addView(image);
		}
		mTipLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		this.addView(mTipLinearLayout);

		// 开启定时器，定时显示广告图以及变换广告提示图
		if(MainEtpActivity.timer!=null)
		{
			// A canceled java.util.Timer accepts no new tasks, so it is replaced after cancel;
			// this also drops the task left by any earlier banner.
			MainEtpActivity.timer.cancel();
			MainEtpActivity.timer = new Timer();
		}
		// First run after 5000 ms, then every 5000 ms, with the view work posted to the UI thread
		// because views may only be changed there.
		MainEtpActivity.timer.schedule(
				new TimerTask() {
			@Override
			public void run() {
				MainEtpActivity.ctx.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mViewFlipper.setInAnimation(right2LeftInAnimation);
						mViewFlipper.setOutAnimation(right2LeftOutAnimation);
						for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
							ImageView img = (ImageView) mTipLinearLayout
									.getChildAt(i);
							// Lights the dot of the ad about to appear. With three ads and index
							// 2, (2 + 1) % 3 = 0 selects the first dot, matching showNext wrapping
							// from the last child to the first, and the index is reset to 0 below.
							if (i == (currentAdImgIndex + 1) % Init.Home_Top_Ads.length()) {
								img.setImageResource(R.drawable.point_selected);
							} else {
								img.setImageResource(R.drawable.point_normal);
							}
						}
						mViewFlipper.showNext();
						if (currentAdImgIndex >= Init.Home_Top_Ads.length() - 1) {
							// 到达最后一个广告图，初始化为第一个广告图
							currentAdImgIndex = 0;
						} else {
							currentAdImgIndex += 1;
						}
					}
				});
			}
		}, 5000, 5000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, ACTION_DOWN included, is what lets this view receive the
		// later ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			endX = event.getX();
			// Swipes do not wrap: a rightward swipe on the first ad and a leftward one on the last
			// are ignored. The two direction tests compare endX in opposite senses, so at most one
			// move happens per release.
			int lastIndex = currentAdImgIndex;
			// 从左向右滑动（得到上一张广告图）
			if (currentAdImgIndex > 0 && endX > startX) {
				mViewFlipper.setInAnimation(left2RightInAnimation);
				mViewFlipper.setOutAnimation(left2RightOutAnimation);
				mViewFlipper.showPrevious();
				currentAdImgIndex -= 1;
				if (currentAdImgIndex < 0) {
					// 到达第一个广告图，并将广告图索引置为第一张
					currentAdImgIndex = 0;
				}
			}

			// 从右向左滑动（得到下一张广告图）
			if (currentAdImgIndex < Init.Home_Top_Ads.length() - 1
					&& endX < startX) {
				mViewFlipper.setInAnimation(right2LeftInAnimation);
				mViewFlipper.setOutAnimation(right2LeftOutAnimation);
				mViewFlipper.showNext();
				currentAdImgIndex += 1;
				if (currentAdImgIndex > Init.Home_Top_Ads.length() - 1) {
					// 到达最后一个广告图，并将广告图索引置为最后一张
					currentAdImgIndex = Init.Home_Top_Ads.length() - 1;
				}
			}
			// 当前提示图切换
			ImageView lastTipImageView = (ImageView) mTipLinearLayout
					.getChildAt(lastIndex);
			ImageView currTipImageView = (ImageView) mTipLinearLayout
					.getChildAt(currentAdImgIndex);

			// If nothing moved, lastIndex equals the current index and the same dot is cleared and
			// then selected again, so it stays lit.
			lastTipImageView.setImageResource(R.drawable.point_normal);
			currTipImageView.setImageResource(R.drawable.point_selected);
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Steps back one ad, stopping at the first, then redraws every dot from the new index.
	 */
	public static void setPre() {
		mViewFlipper.setInAnimation(left2RightInAnimation);
		mViewFlipper.setOutAnimation(left2RightOutAnimation);
		mViewFlipper.showPrevious();
		currentAdImgIndex -= 1;
		if (currentAdImgIndex < 0) {
			// 到达第一个广告图，并将广告图索引置为第一张
			currentAdImgIndex = 0;
		}
		for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
			ImageView img = (ImageView) mTipLinearLayout.getChildAt(i);
			if (i == currentAdImgIndex) {
				img.setImageResource(R.drawable.point_selected);
			} else {
				img.setImageResource(R.drawable.point_normal);
			}
		}
	}

	/**
	 * Steps forward one ad, with the index held at the last entry.
	 */
	public static void setNext() {
		for (int i = 0; i < mTipLinearLayout.getChildCount(); i++) {
			ImageView img = (ImageView) mTipLinearLayout.getChildAt(i);
			if (i == currentAdImgIndex) {
				img.setImageResource(R.drawable.point_selected);
			} else {
				img.setImageResource(R.drawable.point_normal);
			}
			img.setVisibility(INVISIBLE);
		}
		mViewFlipper.setInAnimation(right2LeftInAnimation);
		mViewFlipper.setOutAnimation(right2LeftOutAnimation);
		mViewFlipper.showNext();
		currentAdImgIndex += 1;
		if (currentAdImgIndex > Init.Home_Top_Ads.length() - 1) {
			// 到达最后一个广告图，并将广告图索引置为最后一张
			currentAdImgIndex = Init.Home_Top_Ads.length() - 1;
		}
	}
}
