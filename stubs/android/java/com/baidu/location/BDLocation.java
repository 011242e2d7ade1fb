/*
 * Stand-in for the Baidu location SDK's BDLocation (not the vendor's code): one fix as reported by
 * LocationClient. locType 61 = GPS, 161 = network, 62 = no fix.
 */
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String time;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String time) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** no reverse geocoding here: always null */
	public String getAddrStr() {
		return addrStr;
	}

	/** time of the fix, "yyyy-MM-dd HH:mm:ss" */
	public String getTime() {
		return time;
	}
}
