/*
 * Shared constants for the location code: preference keys, broadcast actions, request codes,
 * API-level flags and intervals in milliseconds.
 */
package com.video.location;

import android.os.Build;

/**
 * Constants used in Location Finder Library.
 */
public class LocationConstants {

	protected static final String TAG = "DEMO_LOCATION_LIB";

	protected static final String SP_KEY_FORCE_LOCATION_UPDATE = "LFT_SP_KEY_FORCE_LOCATION_UPDATE";

	protected static final String SP_KEY_RUN_ONCE = "LFT_SP_KEY_RUN_ONCE";

	protected static final String SP_KEY_LAST_LOCATION_UPDATE_PROVIDER = "LFT_SP_KEY_LAST_LOCATION_UPDATE_PROVIDER";

	protected static final String SP_KEY_LAST_LOCATION_UPDATE_LAT = "LFT_SP_KEY_LAST_LOCATION_UPDATE_LAT";

	protected static final String SP_KEY_LAST_LOCATION_UPDATE_LNG = "LFT_SP_KEY_LAST_LOCATION_UPDATE_LNG";

	protected static final String SP_KEY_LAST_LOCATION_UPDATE_ACCURACY = "LFT_SP_KEY_LAST_LOCATION_UPDATE_ACCURACY";

	protected static final String SP_KEY_LAST_LOCATION_UPDATE_TIME = "LFT_SP_KEY_LAST_LOCATION_UPDATE_TIME";

	protected static final String SP_KEY_LAST_LOCATION_BROADCAST_TIME = "LFT_SP_KEY_LAST_LOCATION_SUBMIT_TIME";

	protected static final String INTENT_CATEGORY_ONE_SHOT_UPDATE = "INTENT_CATEGORY_ONE_SHOT_UPDATE";

	public static final String LOCATION_BROADCAST_EXTRA_LOCATIONINFO = "com.example.location.LocationBean";

	protected static final String LOCATION_CHANGED_PERIODIC_BROADCAST_ACTION = ".locationLib.LOCATION_CHANGED";

	protected static final String LOCATION_CHANGED_TICKER_BROADCAST_ACTION = ".loactionLib.LOCATION_CHANGED_TICK";

	protected static final int LOCATION_BROADCAST_REQUEST_CODE_SINGLE_SHOT = 1;

	protected static final int LOCATION_BROADCAST_REQUEST_CODE_REPEATING_ALARM = 2;

	/**
	 * A mutable global flag. For the GET_LOCATION_UPDATES purpose, true keeps updates requested,
	 * while false removes them and disconnects the client.
	 */
	public static Boolean IS_LOCATION_UPDATE_ON = false;

	/**
	 * These flags are computed once, when the class loads, from the device's API level.
	 */
	protected static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	protected static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	protected static boolean SUPPORTS_JELLYBEAN_4_2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

	/**
	 * One hour: 1000 * 60 * 60 = 3,600,000 ms.
	 */
	public static final int DEFAULT_MAXIMUM_LOCATION_AGE = 1000 * 60 * 60;

	private static final int MILLISECONDS_PER_SECOND = 1000;

	public static final int UPDATE_INTERVAL_IN_SECONDS = 60 * 60;
	/**
	 * 1000 * 3600 = 3,600,000 ms, one hour. The product is computed in int, where it fits, and
	 * then widened to long.
	 */
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

	public static final int FASTEST_INTERVAL_IN_SECONDS = 60 * 60;

	/**
	 * Also one hour, the same as UPDATE_INTERVAL, so delivered updates are at least an hour apart.
	 */
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Fifteen minutes: 15 * 60 * 1000 = 900,000 ms.
	 */
	public static final long DEFAULT_ALARM_FREQUENCY = 15 * 60 * 1000;

	/**
	 * The purpose strings below are passed to getLocation and compared case-insensitively when a
	 * fix arrives.
	 */
	public static final String GET_LOCATION_UPDATES = "getLocationUpdates";

	public static final String GET_LAT_LONG = "getLatLong";

	public static final String GET_ADDRESS = "getAddress";

	/**
	 * Request code sent with startResolutionForResult when a Play Services connection failure has
	 * a resolution.
	 */
	final static public int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
}
