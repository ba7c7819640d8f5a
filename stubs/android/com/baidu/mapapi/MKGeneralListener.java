// Stand-in for the Baidu map SDK's MKGeneralListener: the callback handed to BMapManager.init for
// network and key-permission errors (the stand-in BMapManager never reports any).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
