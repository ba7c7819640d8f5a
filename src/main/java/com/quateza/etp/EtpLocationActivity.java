/*
 * Lets the user mark a company position on a Baidu map and hands it back to the job publishing
 * screen. onCreate starts the map manager, then the location client, whose first fix only
 * recenters the map and then stops the client. A map tap stores the point as decimal-degree
 * strings and redraws a single marker. submit refuses to close until such a tap has happened. The
 * static ctx points at the live instance between onCreate and onDestroy.
 */
package com.quateza.etp;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.navi.DemoApplication;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

public class EtpLocationActivity extends QuatezaActivity {

	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.editText1)
	EditText addr;
	private LocationClient locationClient = null;
	public String lon = null;
	public String lat = null;

	@Override
	protected void onDestroy() {
		// ctx is cleared before teardown so static callers no longer reach this instance; the
		// client, map view and manager are then released in that order.
		ctx = null;
		locationClient.stop();
		mMapView.destroy();
		mBMapMan.destroy();
		super.onDestroy();

	}

	boolean max = false;

	/**
	 * 地图
	 */
	private BMapManager mBMapMan = null;
	MapView mMapView = null;
	public static EtpLocationActivity ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		// The map manager is initialised before setContentView inflates the layout that holds the
		// MapView.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", new DemoApplication.MyGeneralListener());
		setContentView(R.layout.etp_location);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ctx = this;

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false); // 隐藏缩放控件
		mMapView.getController().enableClick(true); // 设置点击事件
		mMapView.getController().setZoom(15); // 设置地图缩放倍数1~18级别
		/**
		 * 百度定位
		 */
		locationClient = new LocationClient(EtpLocationActivity.this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。bd09ll：百度经纬度坐标
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
														// GpsFirst：GPS优先
		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(600000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation loc) {
				// These locals shadow the lat and lon fields, so an automatic fix never counts as
				// a chosen position.
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				// GeoPoint takes integer microdegrees: a latitude of 39.9 becomes 39900000.
				GeoPoint point = new GeoPoint((int) (lat * 1E6),
						(int) (lon * 1E6));
				mMapView.getController().setCenter(point);
				// One fix is enough to center the map, so the client is stopped here.
				locationClient.stop();
			}

			@Override
			public void onReceivePoi(BDLocation location) {

			}
		});
		locationClient.start();
		locationClient.requestLocation();
		mMapView.regMapTouchListner(new MKMapTouchListener() {

			@Override
			public void onMapClick(GeoPoint point) {
				// Converts microdegrees back to degrees, e.g. 39900000 / 1e6 gives "39.9"; only
				// map taps set these fields.
				lat = String.valueOf((double) point.getLatitudeE6() / 1e6);
				lon = String.valueOf((double) point.getLongitudeE6() / 1e6);

				// Clearing all overlays first leaves exactly one marker, at the latest tap.
				mMapView.getOverlays().clear();
				MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(
						R.drawable.icon_st2), mMapView);
				OverlayItem item1 = new OverlayItem(point, "覆盖物", "");

				mOverlay.addItem(item1);
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {

			}

			@Override
			public void onMapLongClick(GeoPoint point) {

			}
		});
	}

	public void submit(View view) {
		// lat is set only by a map tap, so null means nothing has been marked yet.
		if (lat == null) {
			Toast.makeText(EtpLocationActivity.this, "请在地图上标准位置", 2000)
					.show();
			return;
		}
		// Only the publish flow receives the coordinates; from any other entry the activity just
		// closes.
		if(Init.from.equals("publish")){
			JobPublicActivity.ctx.lon = lon;
			JobPublicActivity.ctx.lat = lat;
		}
		finish();
		Toast.makeText(EtpLocationActivity.this, "企业位置保存成功", Toast.LENGTH_LONG).show();

	}

	/**
	 * Marker layer for the tapped point. A tap on an item returns true (handled); a tap on empty
	 * map space returns false, leaving it to other handlers.
	 */
	public static class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapview) {
			return false;
		}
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
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Works only while ctx is set. It expects "name,id": the first part becomes the button text
	 * and the second its tag, e.g. "A,7" gives text A and tag 7.
	 */
	public static void setCity(String str) {
		Button city = (Button) ctx.findViewById(R.id.city);
		city.setText(str.split(",")[0]);
		city.setTag(str.split(",")[1]);
	}

	/**
	 * Same "name,id" split as setCity, applied to the zone button.
	 */
	public static void setZone(String str) {
		Button zone = (Button) ctx.findViewById(R.id.zone);
		zone.setText(str.split(",")[0]);
		zone.setTag(str.split(",")[1]);
	}

}
