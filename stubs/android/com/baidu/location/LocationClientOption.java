// Stand-in for the Baidu location SDK's LocationClientOption: the settings handed to
// LocationClient.setLocOption. The stand-in client has one fix source, so they are only kept.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	private boolean openGps;
	private String coorType;
	private int priority;
	private String prodName;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
