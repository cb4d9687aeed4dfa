// Stand-in for the Baidu location SDK: one location of the device.
package com.baidu.location;

public class BDLocation {

	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;
	private final String addrStr;
	private final double latitude;
	private final double longitude;

	BDLocation(int locType, String city, String addrStr, double latitude, double longitude) {
		this.locType = locType;
		this.city = city;
		this.addrStr = addrStr;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The mobile operator: 0, unknown. */
	public int getOperators() {
		// Fixed in this stub; the Baidu SDK reports the device's actual operator code.
		return 0;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
