// Stand-in for the Baidu map SDK's MapController (MapView.getController()): holds the view's
// centre, zoom level and whether taps are reported; changing centre or zoom redraws the view.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	boolean clickEnabled = true;
	float zoom = 12;
	// Until a centre is set the map shows the SDK's usual starting point, 39.915 N 116.404 E.
	GeoPoint center = new GeoPoint(39915000, 116404000);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public float setZoom(float zoom) {
		this.zoom = zoom;
		mapView.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
