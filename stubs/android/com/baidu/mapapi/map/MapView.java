// Stand-in for the Baidu map SDK's MapView: a plain View usable in layouts that draws a flat
// background and its overlays' items as dots. There are no tiles: the map is a linear grid of
// 360 / (256 * 2^zoom) degrees per pixel around the controller's centre, and a tap (touch up, or
// performClick at the view's centre) is reported to the registered MKMapTouchListener as
// onMapClick with the GeoPoint under the finger, after the overlays' onTap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {
	private static final float DOT_RADIUS = 12;

	private final MapController controller = new MapController(this);
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKMapTouchListener touchListener;

	public MapView(Context context) {
		super(context);
		setup();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setClickable(true);
		dotPaint.setColor(Color.rgb(0xd0, 0x20, 0x20));
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		// The stand-in has no zoom buttons to show or hide.
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/** Releases the overlays and the touch listener: a destroyed map reports no more taps. */
	public void destroy() {
		overlays.clear();
		touchListener = null;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, controller.zoom));
	}

	private GeoPoint toGeoPoint(float x, float y) {
		double dpp = degreesPerPixel();
		double lat = controller.center.getLatitudeE6() / 1e6 - (y - getHeight() / 2f) * dpp;
		double lon = controller.center.getLongitudeE6() / 1e6 + (x - getWidth() / 2f) * dpp;
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	private float toX(GeoPoint p) {
		return (float) (getWidth() / 2f + (p.getLongitudeE6() - controller.center.getLongitudeE6())
				/ 1e6 / degreesPerPixel());
	}

	private float toY(GeoPoint p) {
		return (float) (getHeight() / 2f - (p.getLatitudeE6() - controller.center.getLatitudeE6())
				/ 1e6 / degreesPerPixel());
	}

	private void tap(float x, float y) {
		if (!controller.clickEnabled) {
			return;
		}
		GeoPoint point = toGeoPoint(x, y);
		// Copied: a listener may clear or add overlays while being told.
		for (ItemizedOverlay<?> overlay : new ArrayList<ItemizedOverlay<?>>(overlays)) {
			int hit = -1;
			for (int i = 0; i < overlay.items.size(); i++) {
				GeoPoint p = overlay.items.get(i).getPoint();
				if (Math.hypot(toX(p) - x, toY(p) - y) <= DOT_RADIUS * 2) {
					hit = i;
				}
			}
			boolean handled = hit >= 0 ? overlay.onTap(hit) : overlay.onTap(point, this);
			if (handled) {
				break;
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(point);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			tap(event.getX(), event.getY());
			super.performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		tap(getWidth() / 2f, getHeight() / 2f);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
		for (ItemizedOverlay<?> overlay : overlays) {
			for (OverlayItem item : overlay.items) {
				canvas.drawCircle(toX(item.getPoint()), toY(item.getPoint()), DOT_RADIUS, dotPaint);
			}
		}
	}
}
