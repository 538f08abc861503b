/*
 * Runs the globe activity against the stub client API server; each test starts a fresh device and
 * server, then builds the activity through its whole start-up. Messages to the scene are read back
 * from the UnityPlayer log tag, and started screens from the shadow's queue of intents. The first
 * test walks through the markers, playback, recording and back; the second covers the two failure
 * toasts.
 */
package com.Alronia.globe3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tc.Imagine.Host;
import com.tc.Imagine.R;
import com.unity3d.player.UnityPlayer;
import com.video.FullScreenActivity;
import com.video.PlayVideoActivity;
import com.video.util.AppConstants;

import clientapi.ClientApiServer;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	ClientApiServer server;
	UnityPlayerNativeActivity activity;

	@Before
	public void start() throws Exception {
		Host.newDevice();
		server = Host.startServer();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * The scene's latest message is the last UnityPlayer log entry; this throws if nothing has
	 * been logged yet.
	 */
	static String sentToScene() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Each call takes the next started intent off the queue, so consecutive checks each see a new
	 * start.
	 */
	String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void globeShowsMarkersAndOpensTheScreens() throws Exception {
		Host.finalizedPerformance(server, "48.85", "2.35");
		Host.finalizedPerformance(server, "-33.86", "151.2");
		Host.finalizedPerformance(server, "", "");
		assertTrue(((ViewGroup) activity.findViewById(R.id.glob_layout)).getChildAt(0) instanceof UnityPlayer);
		// Before any fetch, the scene has been sent an empty list.
		assertEquals("UnityBridge.SendCoordinatesFromAndroid([])", sentToScene());

		activity.reqUploadermission();
		// The markers come from a background fetch, so the looper is turned until a message
		// carrying coordinates arrives.
		Host.waitFor(() -> sentToScene().contains("Latitude"));
		String message = sentToScene();
		// Cuts out the text between the first '(' and the closing ')' that ends the message, which
		// leaves the JSON array.
		JSONArray markers = new JSONArray(message.substring(message.indexOf('(') + 1, message.length() - 1));
		// The three markers arrive in the order they were finalized, and the third keeps its empty
		// coordinates.
		assertEquals(3, markers.length());
		assertEquals("48.85", markers.getJSONObject(0).getString("Latitude"));
		assertEquals("151.2", markers.getJSONObject(1).getString("Longitude"));
		assertEquals("", markers.getJSONObject(2).getString("Latitude"));
		String video = markers.getJSONObject(1).getString("ID");
		// A marker's ID is the store URL of its output.mp4, which serves the five bytes that Host
		// stored.
		assertTrue(video, video.startsWith(server.s3Endpoint()) && video.endsWith("/output.mp4"));
		try (InputStream shared = new URL(video).openStream()) {
			assertEquals("video", new String(shared.readAllBytes()));
		}

		UnityPlayerNativeActivity.SendAndroidTappedHighlighterID(video);
		Intent play = shadowOf(activity).getNextStartedActivity();
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoURIString());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.upload_btn).getVisibility());

		UnityPlayerNativeActivity.RecordButtonTapped("");
		assertEquals(FullScreenActivity.class.getName(), nextStarted());
		activity.findViewById(R.id.record_btn).performClick();
		assertEquals(FullScreenActivity.class.getName(), nextStarted());
		UnityPlayerNativeActivity.BackButtonTapped("");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void markersFailWithTheServerDownOrNoNetwork() throws Exception {
		AppConstants.BASE_URL = "http://127.0.0.1:1/client_api/";
		activity.reqUploadermission();
		// Nothing listens at this address, so the request fails and the activity shows the failure
		// as a toast.
		Host.waitFor(() -> "Connection Failed".equals(ShadowToast.getTextOfLatestToast()));

		Host.networkOff();
		activity.reqUploadermission();
		// With the network off, the check fails before any request is made, so the toast is there
		// without waiting.
		assertEquals(activity.getString(R.string.internet_connection_msg), ShadowToast.getTextOfLatestToast());
	}
}
