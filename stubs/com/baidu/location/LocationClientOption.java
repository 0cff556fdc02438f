package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options, which no registry serves. It is the value
 * that com.selbemex.Common.LocationService hands out as its default and takes back in
 * setLocationOption: how often to ask for a fix, whether GPS may be used and whether the address
 * (city, street...) is wanted.
 */
public class LocationClientOption {
	private int scanSpan;
	private boolean openGps;
	private boolean needAddress;

	/** Milliseconds between fixes; 0 asks for a single fix. */
	public int getScanSpan() {
		return scanSpan;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
