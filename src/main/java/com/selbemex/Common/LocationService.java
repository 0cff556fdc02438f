/*
 * start picks one provider, asks the system for updates on the main looper, and hands over the
 * provider's last known fix straight away. Each fix goes through deliver, which copies it into a
 * BDLocation and either notifies at once or, when an address is wanted, looks it up on the thread
 * pool and posts the notification back through the main handler. The scan span and GPS choice of
 * the option are read only in start, while the address flag is read on each fix. stop removes the
 * one system listener.
 */
package com.selbemex.Common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.selbemex.net.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Positions from the system LocationManager (GPS when the option allows it and it is on, else the
 * network), handed to the registered listeners on the main thread as BDLocation, with the
 * address from the Geocoder when the option asks for it.
 */
public class LocationService {
	private Context context;
	private LocationManager manager;
	private LocationClientOption option;
	/**
	 * Brings geocoded results back to the main thread, where listeners are also called for fixes
	 * that need no address.
	 */
	private Handler main = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	/**
	 * One listener object serves every request, so the removeUpdates in stop ends them all.
	 */
	private LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationService(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		option = getDefaultLocationClientOption();
	}

	public boolean registerListener(BDLocationListener listener) {
		// Null and duplicate listeners are refused with false.
		if (listener == null || listeners.contains(listener))
			return false;
		return listeners.add(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean setLocationOption(LocationClientOption locationOption) {
		if (locationOption == null)
			return false;
		option = locationOption;
		return true;
	}

	/** A fix every 3 s, GPS allowed, with the address. */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption o = new LocationClientOption();
		o.setScanSpan(3000);
		o.setOpenGps(true);
		o.setIsNeedAddress(true);
		return o;
	}

	/** Asks for fixes; the provider's last known fix is delivered at once. */
	public void start() {
		if (manager == null)
			return;
		try {
			String provider = null;
			// GPS is used only when the option and the device both allow it; with neither GPS nor
			// network enabled, nothing is requested.
			if (option.isOpenGps() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				provider = LocationManager.GPS_PROVIDER;
			else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				provider = LocationManager.NETWORK_PROVIDER;
			if (provider == null)
				return;
			// Minimum time is the scan span in ms (3000 by default) and minimum distance 0, with
			// callbacks on the main looper.
			manager.requestLocationUpdates(provider, option.getScanSpan(), 0, systemListener, Looper.getMainLooper());
			Location last = manager.getLastKnownLocation(provider);
			if (last != null)
				deliver(last);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (manager != null)
			manager.removeUpdates(systemListener);
	}

	private void deliver(Location l) {
		final BDLocation location = new BDLocation();
		location.setLocType(LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation);
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l.getTime())));
		location.setLatitude(l.getLatitude());
		location.setLongitude(l.getLongitude());
		location.setRadius(l.getAccuracy());
		if (l.hasAltitude())
			location.setAltitude(l.getAltitude());
		// Location speed is in m/s; multiplying by 3.6 gives km/h, so 10 m/s becomes 36.
		location.setSpeed(l.getSpeed() * 3.6f);
		location.setDirection(l.getBearing());
		if (!option.isNeedAddress() || !Geocoder.isPresent()) {
			notifyListeners(location);
			return;
		}
		// Geocoder lookups block, so this one runs on the pool; when it fails or finds nothing,
		// the location is still delivered, only without address fields.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						location.setCountry(a.getCountryName());
						location.setCountryCode(a.getCountryCode());
						location.setCity(a.getLocality());
						location.setDistrict(a.getSubLocality());
						location.setStreet(a.getThoroughfare());
						location.setAddrStr(a.getAddressLine(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						notifyListeners(location);
					}
				});
			}
		});
	}

	private void notifyListeners(BDLocation location) {
		// Iterating over a copy lets a listener unregister itself inside its callback.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
	}
}
