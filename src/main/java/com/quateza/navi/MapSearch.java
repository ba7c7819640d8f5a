/*
 * Centres the map on the destination stored in Init and marks it. It then starts a location client
 * whose first fix writes the device position back into Init, adds a second marker and stops the
 * client. The map manager has to exist before the layout inflates the MapView. onDestroy tears
 * things down in reverse order: location client first, then the map view, then the manager.
 */
package com.quateza.navi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.etp.EtpLocationActivity;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

/**
 * Shows a job's place (Init.lat_dest / Init.lon_dest) on the map with a marker, and a second
 * marker at the device's own location fix.
 */
public class MapSearch extends QuatezaActivity {

	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	private BMapManager mBMapMan = null;
	MapView mMapView = null;
	private LocationClient locationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		// The map manager is set up before setContentView inflates the MapView in the layout.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", new DemoApplication.MyGeneralListener());
		setContentView(R.layout.routeplan);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		mMapView.getController().setZoom(15);
		// GeoPoint takes microdegrees, and the cast truncates toward zero. For example, a latitude
		// of 39.915 becomes 39915000.
		GeoPoint dest = new GeoPoint((int) (Init.lat_dest * 1E6),
				(int) (Init.lon_dest * 1E6));
		mMapView.getController().setCenter(dest);
		addMarker(dest, R.drawable.icon_en, "目的地");

		locationClient = new LocationClient(MapSearch.this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// GPS is preferred for fixes. The scan span of 600000 ms repeats fixes every ten minutes,
		// but the listener stops the client after the first one.
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("LocationDemo");
		option.setScanSpan(600000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation loc) {
				// The fix is also kept in Init.lat_me and Init.lon_me, which outlive this screen.
				Init.lat_me = loc.getLatitude();
				Init.lon_me = loc.getLongitude();
				GeoPoint me = new GeoPoint((int) (Init.lat_me * 1E6),
						(int) (Init.lon_me * 1E6));
				addMarker(me, R.drawable.icon_st, "我的位置");
				// Stopping here leaves a single "my location" marker. Each further fix would
				// otherwise add another overlay.
				locationClient.stop();
			}

			@Override
			public void onReceivePoi(BDLocation location) {

			}
		});
		locationClient.start();
		// requestLocation asks for a fix now, instead of waiting for the scan interval.
		locationClient.requestLocation();
	}

	private void addMarker(GeoPoint point, int marker, String title) {
		// Every call adds a separate overlay holding one item. refresh is what makes the new
		// marker appear.
		EtpLocationActivity.MyOverlay overlay = new EtpLocationActivity.MyOverlay(
				getResources().getDrawable(marker), mMapView);
		overlay.addItem(new OverlayItem(point, title, ""));
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped first so no fix can reach the map after it is destroyed.
		locationClient.stop();
		mMapView.destroy();
		mBMapMan.destroy();
		super.onDestroy();
	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Back is consumed after closing with the right-slide transition. Other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
