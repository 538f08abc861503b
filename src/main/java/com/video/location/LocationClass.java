/*
 * Checks that Google Play Services is available and, if it is, asks the shared LocationMainClass
 * singleton to start fetching for the given purpose. Results reach the callback through that
 * singleton.
 */
package com.video.location;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClass {

	private String TAG = "LocationClass";

	private Context mContext;

	private LocationMainClass mLocationMain;

	private LocationCallback mCallBack;

	private String mPurpose;

	public LocationClass(Context context, LocationCallback callback) {
		mContext = context;
		// getInstance overwrites the singleton's callback, so the LocationClass constructed last
		// receives every result.
		mLocationMain = LocationMainClass.getInstance(mContext, callback);
		mCallBack = callback;
	}

	public void getLocation(String purpose) {
		mPurpose = purpose;

		// Without Play Services nothing is requested and the callback is never called.
		if (isGooglePlay(mContext)) {
			try {
				mLocationMain.inititateLocationFetching(mPurpose);
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public boolean isGooglePlay(Context activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
}
