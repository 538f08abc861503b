/*
 * Tests the playback and sharing screen against the stub server and its store. Setup places the
 * device at 48.85, 2.35, writes 300,000 seeded random bytes as the camera file and opens the
 * screen on that file as a fresh recording. Uploads run the client API chain and a transfer to the
 * S3 store in the background, so each check turns the main looper until a dialog, toast or field
 * shows the outcome. The tests cover success, the bundled default video, each API answer, three
 * failure causes, cancelling and restarting.
 */
package com.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.tc.Imagine.Host;
import com.tc.Imagine.R;
import com.video.bean.HandleXML;
import com.video.bean.ParseUserPerformanceData;
import com.video.util.AppConstants;
import com.video.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import clientapi.ClientApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
	static final String THANKS = "Thank you for sharing your voice";
	ClientApiServer server;
	PlayVideoActivity activity;
	byte[] video = new byte[300_000];

	@Before
	public void start() throws Exception {
		Host.newDevice();
		server = Host.startServer();
		Host.deviceAt(48.85, 2.35);
		new File(AppConstants.ROOT_DIR).mkdirs();
		File file = new File(AppConstants.ROOT_DIR, "camera.mp4");
		// Seed 1 gives the same bytes on every run, and random content makes a truncated or
		// reordered upload show up in the byte comparison.
		new Random(1).nextBytes(video);
		Files.write(file.toPath(), video);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
				.putExtra("Video_path", file.getPath()).putExtra("FROM", false);
		activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Returns the first showing dialog of the given type whose title reads exactly the given text,
	 * or null if there is none; ProgressDialog extends AlertDialog, so the title cast works for
	 * both.
	 */
	static <T extends Dialog> T shown(Class<T> type, String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	void upload() {
		activity.findViewById(R.id.upload_btn).performClick();
	}

	@Test
	public void uploadStoresTheFilesFinalizesAndShares() throws Exception {
		ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.VideoView));
		// Playback starts on the given path before any upload.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(AppConstants.ROOT_DIR + "/camera.mp4", player.getVideoURIString());

		upload();
		Host.waitFor(() -> shown(AlertDialog.class, THANKS) != null);
		// The prefix the activity was granted; every stored file lives under it.
		String prefix = activity.prefix + "/";
		try (InputStream in = server.store().getBlob(ClientApiServer.BUCKET, prefix + "output.mp4")) {
			assertArrayEquals(video, in.readAllBytes());
		}
		try (InputStream in = server.store().getBlob(ClientApiServer.BUCKET, prefix + "info.xml")) {
			String info = new String(in.readAllBytes());
			// info.xml carries the location that Host.deviceAt reported in setup.
			assertTrue(info, info.contains("<lat>48.85</lat><long>2.35</long>"));
		}
		assertTrue(server.store().blobExists(ClientApiServer.BUCKET, prefix + "actions.xml"));
		assertTrue(ReflectionHelpers.getField(activity, "objectURL").toString().contains(prefix + "output.mp4"));
		// By now every progress dialog is closed, and the sharing dialog reported upload progress
		// along the way.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			if ("Sharing ...".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				assertTrue(((ProgressDialog) dialog).getProgress() > 0);
			}
		}

		shown(AlertDialog.class, THANKS).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the share chooser gets started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAPathTheDefaultVideoPlaysAndUploads() throws Exception {
		// The bundled video is copied out first; the activity then starts with no extras at all.
		Utils.copyVideoFromAssets(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
		upload();
		Host.waitFor(() -> shown(AlertDialog.class, THANKS) != null);
		try (InputStream in = server.store().getBlob(ClientApiServer.BUCKET, activity.prefix + "/output.mp4");
				InputStream bundled = activity.getAssets().open("vid.mp4")) {
			// The stored object must match the bundled asset byte for byte.
			assertArrayEquals(bundled.readAllBytes(), in.readAllBytes());
		}
	}

	@Test
	public void handleXmlReadsEachAnswer() {
		HandleXML login = Host.call("login", "email=a@b.example&password=p");
		String session = "session_id=" + login.getSessionId();
		HandleXML performance = Host.call("initialize-performance", session);
		String ids = "performance_id=" + performance.getPerformaceId() + "&" + session;
		HandleXML grant = Host.call("request-uploading-permissions", ids);
		assertEquals(ClientApiServer.BUCKET, grant.getBucket());
		// The stub grants a prefix equal to the performance id.
		assertEquals(performance.getPerformaceId(), grant.getPrefix());
		for (String value : new String[] {login.getSessionId(), grant.getAccess_key(), grant.getAccess_secret(),
				grant.getSession_token()}) {
			assertFalse(value.isEmpty());
		}
		assertTrue(grant.getTimestamp().matches("\\d+"));
		// An unknown session, finalizing before any upload, and a login without a password: each
		// refusal reports the same text as a network failure.
		String[] refused = {"initialize-performance?session_id=unknown", "finalize-uploaded-performance?" + ids,
				"login?email=a@b.example"};
		for (String call : refused) {
			assertEquals(call, "Connection Failed", new HandleXML(AppConstants.BASE_URL + call).fetchXML());
		}
	}

	@Test
	public void shareFailsWithTheServerOrTheStoreDownOrNoNetwork() throws Exception {
		// Nothing listens here, so the first API call fails and the activity shows a toast.
		AppConstants.BASE_URL = "http://127.0.0.1:1/client_api/";
		upload();
		Host.waitFor(() -> "Connection Failed".equals(ShadowToast.getTextOfLatestToast()));

		AppConstants.BASE_URL = server.baseUrl();
		// The API answers but the store is unreachable: the failure alert appears, the API dialog
		// is closed, no thanks is shown and no object URL is set.
		AppConstants.S3_ENDPOINT = "http://127.0.0.1:1";
		upload();
		Host.waitFor(() -> shown(AlertDialog.class, "upload_failure_title") != null);
		assertFalse(WebServiceAsyncTask.mDialog.isShowing());
		assertNull(shown(AlertDialog.class, THANKS));
		assertNull(ReflectionHelpers.getField(activity, "objectURL"));

		// With no network the check fails at once, so the toast needs no waiting.
		Host.networkOff();
		upload();
		assertEquals(activity.getString(R.string.internet_connection_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailingS3ClientShowsTheErrorAlert() throws Exception {
		// With a space inside the endpoint, the upload must still end in the failure alert, with
		// the API dialog closed.
		AppConstants.S3_ENDPOINT = "http://127.0.0.1:1 /";
		upload();
		Host.waitFor(() -> shown(AlertDialog.class, "upload_failure_title") != null);
		assertFalse(WebServiceAsyncTask.mDialog.isShowing());
	}

	@Test
	public void cancelStopsTheChain() throws Exception {
		upload();
		// A non-empty session id means the API chain is under way, so the cancel lands mid-chain.
		Host.waitFor(() -> !activity.mSessionID.isEmpty());
		WebServiceAsyncTask.mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the chain is cancelled, the sharing dialog never opens.
		assertNull(shown(ProgressDialog.class, "Sharing ..."));

		upload();
		Host.waitFor(() -> shown(ProgressDialog.class, "Sharing ...") != null);
		ProgressDialog sharing = shown(ProgressDialog.class, "Sharing ...");
		sharing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The upload gets far enough to set the object URL, yet afterwards no dialog stays open
		// and no thanks appears.
		Host.waitFor(() -> ReflectionHelpers.getField(activity, "objectURL") != null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(sharing.isShowing() || WebServiceAsyncTask.mDialog.isShowing());
		assertNull(shown(AlertDialog.class, THANKS));
		// An empty search answer shows that the cancelled performance was never finalized.
		ParseUserPerformanceData search = new ParseUserPerformanceData(AppConstants.BASE_URL + "search-user-performance");
		assertEquals("", search.fetchXML());
		assertEquals(0, search.getJsonArray().length());

		// A cancel leaves nothing behind that blocks a later upload.
		upload();
		Host.waitFor(() -> shown(AlertDialog.class, THANKS) != null);
	}

	@Test
	public void restartRecordsAgain() {
		activity.findViewById(R.id.re_start_btn).performClick();
		assertEquals(FullScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
