package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener, which no registry serves: it receives each
 * location fix that com.selbemex.Common.LocationService makes from android.location.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
