/*
 * Receives location results: coordinates, a geocoded address, or an error.
 */
package com.video.location;

import android.location.Address;

public interface LocationCallback {
	void locationObtained(Double latitude, Double longitude);

	void addressObtained(Address address);

	void errorOccured();
}
