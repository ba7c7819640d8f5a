package com.quateza.permobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Shows an image from a URL in an ImageView: the loading image at once, then the picture fetched
 * and decoded on a background thread, or the fail image when the URL is empty, unreachable or
 * does not hold an image.
 */
public class QuatezaBitmap {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadfailImage;

	private QuatezaBitmap() {
	}

	public static QuatezaBitmap create(Context context) {
		return new QuatezaBitmap();
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		final int failImage = loadfailImage;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failImage != 0) {
							imageView.setImageResource(failImage);
						}
					}
				});
			}
		}, "QuatezaBitmap");
		thread.setDaemon(true);
		thread.start();
	}

	private static Bitmap fetch(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = QuatezaHttp.open(url);
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				return null;
			}
			InputStream in = new BufferedInputStream(conn.getInputStream());
			try {
				// outMimeType is set only when the bytes really are an image.
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				return options.outMimeType == null ? null : bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
