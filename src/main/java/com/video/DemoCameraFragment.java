/*
 * Records camera video with microphone audio into one MPEG-4 file, while the preview shows on the
 * SurfaceView that onCreateView builds. That view must exist before record() is called. record()
 * creates the folder, opens and unlocks the camera and starts a MediaRecorder; stopRecording()
 * undoes those steps in reverse order. A non-null mRecorder is the only recording flag.
 */
package com.video;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.video.util.AppConstants;

import java.io.File;
import java.io.IOException;

/**
 * Shows the camera preview and records camera and microphone into the file that mCameraHost
 * names.
 */
public class DemoCameraFragment extends Fragment {

	/**
	 * Implemented by the activity that holds the fragment.
	 */
	public interface Contract {
		boolean isSingleShotMode();

		void setSingleShotMode(boolean mode);
	}

	/**
	 * Names the files that the fragment writes.
	 */
	public class CameraHost {
		public String getVideoFilePath() {
			return AppConstants.ROOT_DIR + "/camera.mp4";
		}
	}

	CameraHost mCameraHost = new CameraHost();
	private SurfaceView mPreview;
	private Camera mCamera;
	private MediaRecorder mRecorder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPreview = new SurfaceView(getActivity());
		return mPreview;
	}

	public void lockToLandscape(boolean lock) {
		getActivity().setRequestedOrientation(lock
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void record() throws IOException {
		File dir = new File(AppConstants.ROOT_DIR);
		if (!dir.exists()) {
			// mkdirs also creates every missing ancestor of the root folder.
			dir.mkdirs();
		}
		mCamera = Camera.open();
		// unlock hands the camera to the MediaRecorder; stopRecording locks it again before
		// releasing it.
		mCamera.unlock();
		MediaRecorder recorder = new MediaRecorder();
		recorder.setCamera(mCamera);
		// Sources must be set before setOutputFormat and encoders after it, as MediaRecorder's
		// state machine requires; reordering these calls throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(mCameraHost.getVideoFilePath());
		recorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		recorder.prepare();
		recorder.start();
		// Assigned only after start succeeds, so a failing prepare or start leaves isRecording
		// false.
		mRecorder = recorder;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} finally {
			// Runs even when stop throws, so the recorder and camera are released and isRecording
			// turns false either way.
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}
}
