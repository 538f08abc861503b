package com.video.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.tc.Imagine.R;
import com.video.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that fetches the location through Google Play Services and reports
 * it to the registered callback.
 */

public class LocationMainClass implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

 /**
  * Replaced on every getInstance call. The LocationClient keeps the context it was first created
  * with.
  */
 private static Context context;
 private static LocationMainClass locationImp;
    /**
     * Will forward the request back to the specific callback registered with
     * it.
     */
    private LocationCallback mInterface = null;

    // ####################### Begin Fields used in GooglePlay Services location implementation ############

    private LocationClient mLocationClient = null;

    private LocationRequest mLocationRequest;

    private Location mCurrentLocation;

    private String mPurpose;


    /**
     * Singleton access
     */
    public static LocationMainClass getInstance(Context mContext, LocationCallback callback) {

        context = mContext;

        // Only one instance ever exists. Each call swaps in the given callback, so earlier callers
        // stop receiving results.
        if (locationImp == null) {
            locationImp = new LocationMainClass();
        }
        locationImp.mInterface = callback;
        return locationImp;
    }

    /**
     * Rebuilds the request on every call. If the client is already connected it reports at once;
     * otherwise onConnected reports after connect().
     */
    public void inititateLocationFetching(String purpose) {

        // #################### GooglePlay Services Start ############################################
        mPurpose = purpose;

        mLocationRequest = LocationRequest.create();

        // No-power priority only receives fixes that other apps trigger, so getLastLocation may
        // stay null for a long time.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        mLocationRequest.setInterval(LocationConstants.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(LocationConstants.FASTEST_INTERVAL);

        // Created once and reused across calls.
        if (mLocationClient == null)
            mLocationClient = new LocationClient(context, this, this);

        if (mLocationClient.isConnected()) {
            setLocation();
        } else {
            mLocationClient.connect();
        }
        // ################## GooglePlay Services Ends ################################## //

    }


    //##################################### Begin GooglePlay Services Calllbacks ##############################

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A resolvable failure starts its resolution; context must be an Activity here, or the
        // cast throws. Any other failure is reported to the callback.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult((Activity) context,
                        LocationConstants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
                mInterface.errorOccured();
            }
        } else {
            mInterface.errorOccured();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        setLocation();
    }

    /**
     * Reports the last known fix if there is one, then, while still connected, checks the allowed
     * providers. If network is allowed it subscribes to updates; otherwise the dialog is shown and
     * errorOccured is called.
     */
    private void setLocation() {
        mCurrentLocation = mLocationClient.getLastLocation();
       if (mCurrentLocation != null) {
            fetchLocation();
        }
        // Fetching can end the updates and disconnect the client; then nothing more is requested.
        if (!mLocationClient.isConnected()) {
            return;
        }


        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (displaySuitableMessages(provider)) {
            mLocationClient.requestLocationUpdates(mLocationRequest, LocationMainClass.this);
        } else {
            mInterface.errorOccured();
        }
    }

    /**
     * Returns true whenever network is allowed, alone or with gps: "gps,network" gives true and
     * "network" gives true. "gps" alone or an empty list shows the disabled dialog and gives
     * false. provider must not be null.
     */
    public boolean displaySuitableMessages(String provider) {

        if ((provider.contains("gps"))
                && (!provider.contains("network")))
            Utils.showMsgDialog(context, context.getResources().getString(R.string.location_disabled));
        else if ((!provider.contains("gps"))
                && (provider.contains("network"))) {
            return true;
        } else if ((!provider.contains("gps"))
                && (!provider.contains("network")))
            Utils.showMsgDialog(context, context.getResources().getString(R.string.location_disabled));
        else {
            return true;
        }
        return false;

    }

    /**
     * mPurpose is set by inititateLocationFetching beforehand. An unrecognised purpose does
     * nothing.
     */
    private void fetchLocation() {

        if (mPurpose.equalsIgnoreCase(LocationConstants.GET_LAT_LONG)) {
            Double lat = mCurrentLocation.getLatitude();
            Double lng = mCurrentLocation.getLongitude();
            mInterface.locationObtained(lat, lng);

        } else if (mPurpose.equalsIgnoreCase(LocationConstants.GET_ADDRESS)) {
            getLocationAddress();

        } else if (mPurpose.equalsIgnoreCase(LocationConstants.GET_LOCATION_UPDATES)) {
            if (LocationConstants.IS_LOCATION_UPDATE_ON) {
                mLocationClient.requestLocationUpdates(mLocationRequest, LocationMainClass.this);
            } else {
                // Disconnecting here means the next inititateLocationFetching call connects again.
                if (mLocationClient.isConnected()) {
                    mLocationClient.removeLocationUpdates(LocationMainClass.this);
                    mLocationClient.disconnect();
                }
            }
        }
    }

    private void getLocationAddress() {
        // Address lookup needs Gingerbread and a Geocoder backend; without them no callback is
        // made at all.
        if (LocationConstants.SUPPORTS_GINGERBREAD) {
            if (Geocoder.isPresent()) {
                (new GetAddressTask(context)).execute(mCurrentLocation);
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    // ################ Location Listener Callback ##########################

    @Override
    public void onLocationChanged(Location location) {
        // Each change runs setLocation again, so the purpose is reported again and a new updates
        // request is made. After that, locationObtained is also called.
        mCurrentLocation = location;

        setLocation();
        // A Boolean check that passes for both true and false; only null skips the report.
        if (LocationConstants.IS_LOCATION_UPDATE_ON != null) {
            mInterface.locationObtained(location.getLatitude(), location.getLongitude());
        }
    }

    // #################### Inner class GetAddressTask ##########################
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        Context mContext;
        Address mAddress;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @param params	A single Location objects
         * @return 		A String indicating the address lookup failed or the address is non existent
         **/
        @Override
        protected String doInBackground(Location... params) {
            // Runs on a worker thread; the address found is handed to the callback in
            // onPostExecute, on the main thread.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            Location loc = params[0];
            List<Address> addresses = null;

            try {
                // Asks for at most one result.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                return ("IO Exception trying to get address");
            } catch (IllegalArgumentException e2) {
                String errorString = "Illegal arguments " + Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service";
                Log.e("LocationSampleActivity", errorString);
                e2.printStackTrace();
                return errorString;
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                mAddress = address;
                String addressText = String.format("%s, %s, %s", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality(), address.getCountryName());
                return addressText;
            } else {
                return "No address found";
            }
        }

        @Override
        protected void onPostExecute(String address) {
            mInterface.addressObtained(mAddress);
        }
    }
    //############################## End GooglePlay Services Implementation ####################

    public void removeLocations() {
        // Requires the client created by inititateLocationFetching; before that, mLocationClient
        // is null.
        mLocationClient.removeLocationUpdates(this);
        mLocationClient.disconnect();
    }


}
