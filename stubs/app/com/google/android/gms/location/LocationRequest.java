/*
 * Stand-in for Google Play services' location request, which is not served here: the priority
 * and intervals that the stand-in LocationClient asks Android's LocationManager for.
 */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_NO_POWER = 105;

	int priority;
	long interval;
	long fastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}
}
