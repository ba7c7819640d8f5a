// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of a LocationClient
// (the stand-in never reports POIs).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
