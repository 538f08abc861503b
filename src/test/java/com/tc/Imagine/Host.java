/*
 * Static helpers shared by the tests, with no instance state of their own; they act on
 * Robolectric's shadows and on the static settings the app reads. startServer must run before call
 * or finalizedPerformance, because those build their URLs from AppConstants.BASE_URL. waitFor is
 * the one way the tests let background work finish.
 */
package com.tc.Imagine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.video.WebServiceAsyncTask;
import com.video.bean.HandleXML;
import com.video.location.LocationMainClass;
import com.video.util.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import clientapi.ClientApiServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;

/**
 * The host's side of the tests: the device (storage, network, location) and the main looper
 * turned, with its clock, while the app's background threads run; and the stub client API server
 * that the settings point at.
 */
public final class Host {

	/** A new device: its external storage there, nothing of the app's left in memory. */
	public static void newDevice() {
		// Only the parent of the root folder is made; the root folder itself is left for the app
		// to create.
		new File(AppConstants.ROOT_DIR).getParentFile().mkdirs();
		// Static fields outlive a test, so the location helper and the shared dialog are cleared
		// to start from nothing.
		ReflectionHelpers.setStaticField(LocationMainClass.class, "locationImp", null);
		WebServiceAsyncTask.mDialog = null;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds. Each advances the main looper's clock by 50 ms and sleeps 10 ms of
		// real time so background threads can progress, which allows up to 150 s of looper time
		// and about 30 s of sleep.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// Checked once more after the loop, so a condition that turns true in the last round still
		// passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	public static void networkOff() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so no connection type reports as up.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Reports a location from the network provider, which it turns on. */
	public static void deviceAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	public static ClientApiServer startServer() throws Exception {
		ClientApiServer server = new ClientApiServer(0);
		AppConstants.BASE_URL = server.baseUrl();
		AppConstants.S3_ENDPOINT = server.s3Endpoint();
		return server;
	}

	public static HandleXML call(String key, String query) {
		// For example, key initialize-performance with query session_id=S requests BASE_URL
		// followed by initialize-performance?session_id=S.
		HandleXML xml = new HandleXML(AppConstants.BASE_URL + key + "?" + query);
		// fetchXML returns "" only on success, so a refused or failed call stops the test here.
		assertEquals("", xml.fetchXML());
		return xml;
	}

	/** A finalized performance at lat, lng whose files went straight into the store. */
	public static void finalizedPerformance(ClientApiServer server, String lat, String lng) {
		// The three calls chain together: the session from login, the performance id that session
		// gets, then the store prefix that the upload grant returns.
		String session = "session_id=" + call("login", "email=a@b.example&password=p").getSessionId();
		String performance = "performance_id=" + call("initialize-performance", session).getPerformaceId();
		String prefix = call("request-uploading-permissions", performance + "&" + session).getPrefix();
		String[][] files = {{"info.xml", "<performance><location><lat>" + lat + "</lat><long>" + lng
				+ "</long></location></performance>"}, {"actions.xml", "<composition/>"}, {"output.mp4", "video"}};
		for (String[] file : files) {
			server.store().putBlob(PutObjectRequest.builder().bucket(ClientApiServer.BUCKET)
					.key(prefix + "/" + file[0]).contentLength((long) file[1].length()).build(),
					new ByteArrayInputStream(file[1].getBytes()));
		}
		// Finalized only after all three blobs are in place under the prefix.
		call("finalize-uploaded-performance", performance + "&" + session);
	}
}
