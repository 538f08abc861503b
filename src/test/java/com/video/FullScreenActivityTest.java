/*
 * Tests the recording screen. Each test notes the lyric threads already alive, resets the device,
 * tells the shadow media player how long the bundled backing track is, and builds the activity,
 * which starts the music, the lyrics and the camera together. Private fields are read by
 * reflection, and lyric progress is awaited by turning the main looper.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tc.Imagine.Host;
import com.tc.Imagine.R;
import com.video.util.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
	FullScreenActivity activity;

	/** The length in ms that the bundled backing track's movie header (mvhd, version 0) gives. */
	static int backingTrackLength() throws IOException {
		byte[] mp4;
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.vid1)) {
			mp4 = in.readAllBytes();
		}
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset;
		// adding 4 steps past the box type to its version and flags.
		int header = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
		ByteBuffer fields = ByteBuffer.wrap(mp4);
		// In version 0 the timescale sits 12 bytes on and the duration 16. A duration of 1800 at
		// timescale 600 gives 1800 * 1000 / 600 = 3000 ms; the long product keeps the
		// multiplication from overflowing int.
		return (int) (fields.getInt(header + 16) * 1000L / fields.getInt(header + 12));
	}

	/** The threads that are running a lyric task now. */
	static Set<Thread> lyricTasks() {
		Set<Thread> threads = new HashSet<>();
		// A thread counts once, however many of its frames belong to the task class.
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("ShowLyricsAsyncTask")) {
					threads.add(thread);
				}
			}
		});
		return threads;
	}

	Set<Thread> earlierLyricTasks;

	@Before
	public void start() throws IOException {
		// Taken before setup, so the closing check flags only lyric threads that this test
		// started.
		earlierLyricTasks = lyricTasks();
		Host.newDevice();
		// MediaInfo gives the shadow player the track's real duration and no preparation delay for
		// this resource URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tc.Imagine/" + R.raw.vid1),
				new ShadowMediaPlayer.MediaInfo(backingTrackLength(), 0));
		activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
	}

	static String text(LinearLayout line) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < line.getChildCount(); i++) {
			// Each child is a TextView piece of the line, so joining them gives the whole line; a
			// child of another view type would throw.
			text.append(((TextView) line.getChildAt(i)).getText());
		}
		return text.toString();
	}

	static int colour(LinearLayout line, int i) {
		return ((TextView) line.getChildAt(i)).getCurrentTextColor();
	}

	@Test
	public void linesAdvanceWhileRecordingAndDoneHandsTheCameraFileOn() throws Exception {
		MediaPlayer backingTrack = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertTrue(backingTrack.isPlaying());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// -1 is the fallback value, so this checks that the system screen timeout was never
		// written.
		assertEquals(-1, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
		LinearLayout first = activity.mShowLyricsFirstLineLayout;
		LinearLayout second = activity.mShowLyricsSecondLineLayout;
		// Waits until the first lyric is on the top row, with the second queued below it.
		Host.waitFor(() -> text(first).equals(activity.mLyrics[0]));
		assertEquals(activity.mLyrics[1], text(second));
		assertEquals(Color.WHITE, colour(first, 0));
		assertEquals(Color.GRAY, colour(second, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pw_spinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer_text).getVisibility());
		assertTrue(activity.frag.isRecording());

		int orange = activity.getResources().getColor(R.color.orenge);
		// The highlight fills a line piece by piece: its first piece turns orange while the last
		// is still white.
		Host.waitFor(() -> colour(first, 0) == orange);
		assertEquals(Color.WHITE, colour(first, first.getChildCount() - 1));
		// When a line ends, both rows move up one lyric.
		Host.waitFor(() -> text(first).equals(activity.mLyrics[1]));
		assertEquals(activity.mLyrics[2], text(second));

		activity.findViewById(R.id.done_btn).performClick();
		Host.waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
		// Playback receives the path the camera fragment recorded to.
		assertEquals(AppConstants.ROOT_DIR + "/camera.mp4", next.getStringExtra("Video_path"));
		assertFalse(next.getBooleanExtra("FROM", true));
		assertFalse(activity.frag.isRecording());

		// The lyric task and the wheel's timer end with the screen.
		Looper main = Looper.getMainLooper();
		// Advancing 3 s, letting real threads finish and then draining twice catches work that a
		// background thread posts after the first idle; the looper must end empty.
		shadowOf(main).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		shadowOf(main).idle();
		Thread.sleep(300);
		assertTrue(shadowOf(main).isIdle());
		// No lyric thread may remain beyond those that were alive before the test.
		assertTrue(earlierLyricTasks.containsAll(lyricTasks()));
	}

	@Test
	public void songTimesEveryLine() {
		List<Integer> waits = ReflectionHelpers.getField(activity, "mWaitTimeToStartLine");
		List<Integer> durations = ReflectionHelpers.getField(activity, "mTimeForLine");
		// Every line gets the same 2000 ms lead-in and 3000 ms on screen, one entry per lyric.
		assertEquals(Collections.nCopies(activity.mLyrics.length, 2000), waits);
		assertEquals(Collections.nCopies(activity.mLyrics.length, 3000), durations);
	}

	@Test
	public void cameraRecordsIntoANewFolderAndStops() throws Exception {
		DemoCameraFragment camera = activity.frag;
		// Stops the recording that setup started, so record opens a fresh camera and recorder.
		camera.stopRecording();
		new File(AppConstants.ROOT_DIR).delete();
		camera.record();
		assertTrue(new File(AppConstants.ROOT_DIR).isDirectory());
		MediaRecorder recorder = ReflectionHelpers.getField(camera, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		// The recorder writes exactly where the camera host says.
		assertEquals(camera.mCameraHost.getVideoFilePath(), shadow.getOutputPath());
		camera.stopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertFalse(camera.isRecording());
	}
}
