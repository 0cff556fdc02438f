package com.baidu.location;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK's location fix, which no registry serves. It is a plain value:
 * com.selbemex.Common.LocationService fills it from android.location (fix, then Geocoder address)
 * through the setters, and the app reads it through the getters. The loc-type codes keep the
 * meaning the app's listener gives them.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private String time;
	private int locType;
	private double latitude, longitude, altitude;
	private boolean hasAltitude;
	private float radius, direction, speed;
	private int satelliteNumber, operators;
	private String countryCode, country, cityCode, city, district, street, addrStr, locationDescribe;
	private List<Poi> poiList;

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }

	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }

	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }

	/** Metres; hasAltitude() tells whether one was set. */
	public double getAltitude() { return altitude; }
	public void setAltitude(double altitude) { this.altitude = altitude; hasAltitude = true; }
	public boolean hasAltitude() { return hasAltitude; }

	/** Accuracy in metres. */
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }

	/** Bearing in degrees. */
	public float getDirection() { return direction; }
	public void setDirection(float direction) { this.direction = direction; }

	/** km/h. */
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }

	public int getSatelliteNumber() { return satelliteNumber; }
	public void setSatelliteNumber(int satelliteNumber) { this.satelliteNumber = satelliteNumber; }

	public int getOperators() { return operators; }
	public void setOperators(int operators) { this.operators = operators; }

	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }

	public String getCityCode() { return cityCode; }
	public void setCityCode(String cityCode) { this.cityCode = cityCode; }

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }

	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }

	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }

	/** The whole address on one line. */
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }

	public String getLocationDescribe() { return locationDescribe; }
	public void setLocationDescribe(String locationDescribe) { this.locationDescribe = locationDescribe; }

	/** Named places near the fix, or null. */
	public List<Poi> getPoiList() { return poiList; }
	public void setPoiList(List<Poi> poiList) { this.poiList = poiList; }
}
