// Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers added to
// MapView.getOverlays(). The stand-in MapView draws each item as a dot and, on a tap, calls
// onTap(index) for a marker under the finger, else onTap(point, mapView).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> {
	private final Drawable defaultMarker;
	private final MapView mapView;
	final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
