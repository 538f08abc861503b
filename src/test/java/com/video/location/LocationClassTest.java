package com.video.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tc.Imagine.Host;
import com.tc.Imagine.R;
import com.video.PlayVideoActivity;
import com.video.XmlWriter;
import com.video.util.AppConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationClassTest.DeviceGeocoder.class)
public class LocationClassTest {

	/** The device's geocoder, with the addresses it knows. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	final List<String> reported = new ArrayList<>();
	final LocationCallback callback = new LocationCallback() {
		public void locationObtained(Double latitude, Double longitude) {
			reported.add(latitude + "," + longitude);
		}

		public void addressObtained(Address address) {
			String thread = Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
			reported.add((address == null ? "no address" : address.getLocality()) + thread);
		}

		public void errorOccured() {
			reported.add("error");
		}
	};
	Activity activity;

	@Before
	public void start() {
		Host.newDevice();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		LocationConstants.IS_LOCATION_UPDATE_ON = false;
		DeviceGeocoder.addresses.clear();
	}

	@Test
	public void playVideoStoresTheLocationThatInfoXmlCarries() throws Exception {
		Host.deviceAt(48.85, 2.35);
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
		Host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(player).contains(AppConstants.LATITUDE_PREF_KEY));
		new File(AppConstants.ROOT_DIR).mkdirs();
		String info = new String(Files.readAllBytes(Paths.get(XmlWriter.writeInfoXml(player))));
		assertTrue(info, info.contains("<location><lat>48.85</lat><long>2.35</long></location>"));
	}

	@Test
	public void addressOrNone() throws Exception {
		Host.deviceAt(48.85, 2.35);
		new LocationClass(activity, callback).getLocation(LocationConstants.GET_ADDRESS);
		Host.waitFor(() -> reported.contains("no address"));
		Address paris = new Address(Locale.FRANCE);
		paris.setLocality("Paris");
		DeviceGeocoder.addresses.add(paris);
		new LocationClass(activity, callback).getLocation(LocationConstants.GET_ADDRESS);
		Host.waitFor(() -> reported.contains("Paris"));
	}

	@Test
	public void updatesReachTheCallbackUntilTurnedOff() throws Exception {
		LocationConstants.IS_LOCATION_UPDATE_ON = true;
		Host.deviceAt(48.85, 2.35);
		new LocationClass(activity, callback).getLocation(LocationConstants.GET_LOCATION_UPDATES);
		shadowOf(Looper.getMainLooper()).idle();
		for (double latitude : new double[] {40.0, 41.0, 42.0, 43.0}) {
			LocationConstants.IS_LOCATION_UPDATE_ON = latitude < 42.0;
			Host.deviceAt(latitude, 3.0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("40.0,3.0", "41.0,3.0", "42.0,3.0"), reported);
	}

	@Test
	public void providersOffShowTheMessageAndReportAnError() throws Exception {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		new LocationClass(activity, callback).getLocation(LocationConstants.GET_LAT_LONG);
		Host.waitFor(() -> reported.contains("error"));
		assertEquals(activity.getString(R.string.location_disabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkProviderDecidesTheMessages() {
		LocationMainClass location = LocationMainClass.getInstance(activity, callback);
		assertTrue(location.displaySuitableMessages("gps,network"));
		assertTrue(location.displaySuitableMessages("network"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(location.displaySuitableMessages("gps"));
		assertFalse(location.displaySuitableMessages(""));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.location_disabled), ShadowToast.getTextOfLatestToast());
	}
}
