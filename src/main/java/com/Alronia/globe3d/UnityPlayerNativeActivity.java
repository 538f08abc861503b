/*
 * Hosts a Unity player inside a native activity and bridges events between Unity and the Android
 * screens. The player's view is placed in a frame layout next to a record button. Static handlers
 * use the static context set in onCreate to start video activities or finish the activity.
 * Coordinate data from a DownloadVideoAsync request arrives in onComplete and is sent as JSON text
 * to the Unity object "UnityBridge". Lifecycle, focus, configuration and multi-key events are
 * passed on to the player.
 */
package com.Alronia.globe3d;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tc.Imagine.R;
import com.unity3d.player.UnityPlayer;
import com.video.DownloadVideoAsync;
import com.video.FullScreenActivity;
import com.video.PlayVideoActivity;
import com.video.bean.ParseUserPerformanceData;
import com.video.iAsycCaller;
import com.video.util.AppConstants;
import com.video.util.Utils;

import org.json.JSONArray;

public class UnityPlayerNativeActivity extends NativeActivity implements iAsycCaller {

	protected UnityPlayer mUnityPlayer;
	FrameLayout mGlobView;
	Button mRecordBtn;
	/**
	 * Assigned in onCreate to the most recently created instance; the static handlers below depend
	 * on it being set.
	 */
	static Activity context;

	protected void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		context = this;

		// Passing null stops NativeActivity from taking the window surface, so the Unity view can
		// render into the window instead.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		// The player must exist before its settings are read for the status bar and GLES mode
		// below.
		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}		
		// A missing "gles_mode" setting falls back to 1.
		mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1),
				false);
		final View playerView = mUnityPlayer.getView();
		setContentView(R.layout.glob_view);
		mGlobView = (FrameLayout) findViewById(R.id.glob_layout);
		mRecordBtn = (Button) findViewById(R.id.record_btn);
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordButtonTapped("");
			}
		});

		// The player view goes into glob_layout after the layout is inflated, then takes focus so
		// key input reaches it.
		mGlobView.addView(playerView);
		playerView.requestFocus();
	}


	public void reqUploadermission() {
		if (Utils.isNetworkAvailable(this)) {
			// The assembled query is the key and client pair followed by
			// "&sorting=own&offset=0&limit=20". DownloadVideoAsync prepends the base URL, the
			// request key and '?', and its result comes back through onComplete.
			String apikey = "apikey=YOUR_API_KEY&client=android";
			String sort = "&sorting=own";
			String offset = "&offset=0";
			String limit = "&limit=20";
			String suffix = apikey + sort + offset + limit;

			new DownloadVideoAsync(this, AppConstants.req_download_video, suffix)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Utils.showMsgDialog(
					this,
					getResources()
							.getString(R.string.internet_connection_msg));
		}
	}

	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		// Each resume sends an empty array, so Unity receives "[]" before any download result
		// arrives.
		SendJSONData(new JSONArray());
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		mUnityPlayer.configurationChanged(config);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go to the player; every other key event takes the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(),
					event.getRepeatCount(), event);

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Opens PlayVideoActivity with the ID as "Video_path" and FROM set to true. Any exception,
	 * including one from an unset context, is only printed.
	 */
	public static void SendAndroidTappedHighlighterID(String ID) {
		try {
			Log.e("SendAndroidTappedHighlighterID", "Tapped marker " + ID);

			Intent intentPlay = new Intent(context, PlayVideoActivity.class);
			intentPlay.putExtra("Video_path", ID);
			intentPlay.putExtra("FROM", true);
			context.startActivity(intentPlay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unity receives the array serialized as text, for example "[]" for an empty array.
	 */
	void SendJSONData(JSONArray mJSONArray) {
		UnityPlayer.UnitySendMessage("UnityBridge",
				"SendCoordinatesFromAndroid", mJSONArray.toString());
	}

	public static void BackButtonTapped(String StringPassedFromiOS) {
		Log.e("Debug", "ANDROID - " + "BackButtonTapped.");

		// Without this check, a call made before any instance exists would throw.
		if (context != null)
			context.finish();
	}

	public static void RecordButtonTapped(String StringPassedFromiOS) {
		Log.e("Debug", "ANDROID - " + "RecordButtonTapped");

		try {
			Intent intent = new Intent(context, FullScreenActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(Object result) {

		// Only parsed data is forwarded here; other results have already been shown in a dialog by
		// DownloadVideoAsync.
		if (result != null && result instanceof ParseUserPerformanceData) {
			ParseUserPerformanceData utd = (ParseUserPerformanceData) result;
			JSONArray jsonArray = utd.getJsonArray();
			SendJSONData(jsonArray);
		}
	}

}
