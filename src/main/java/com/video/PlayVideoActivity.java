/*
 * Plays a recorded video and, when the upload control is tapped, runs a chain of web-service calls
 * followed by an S3 upload. Each WebServiceAsyncTask reports back through onComplete, which reads
 * the reply's key and starts the next step. Login yields a session id, initialize yields a
 * performance id, and the permission call yields temporary S3 credentials, a bucket and a prefix.
 * S3PutObjectTask then uploads info.xml, actions.xml and the video under that prefix, and on
 * success finalizePerformance ends the chain with a thank-you alert. All steps share
 * WebServiceAsyncTask's static progress dialog, and the upload also shares isCancelUpload with its
 * own Cancel button.
 */
package com.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.tc.Imagine.R;
import com.video.amazon.S3TaskResult;
import com.video.bean.HandleXML;
import com.video.location.LocationCallback;
import com.video.location.LocationClass;
import com.video.util.AppConstants;
import com.video.util.Utils;

import java.io.File;
import java.net.URL;

public class PlayVideoActivity extends Activity implements iAsycCaller,
		LocationCallback {
	private VideoView mVideoView;
	private MediaController mediaController;
	TextView mUploadTextView, mRestartTextView;
	/**
	 * Set by the upload dialog's Cancel button on the main thread and read by the background
	 * upload loop, hence volatile; reset to false at the start of each upload.
	 */
	volatile boolean isCancelUpload;
	/**
	 * After onCreate this always equals videoPath, and S3PutObjectTask reads the file to send from
	 * it.
	 */
	private String reordVideoPath;
	/**
	 * Filled by onComplete from the login and initialize replies; these are empty until then and
	 * are sent as query parameters by the later requests.
	 */
	String mPerformanceID = "";
	String mSessionID = "";
	private AmazonS3Client s3Client;
	private URL objectURL;

	/**
	 * Temporary S3 credentials and upload target, copied from the permission reply in onComplete
	 * just before the upload starts; prefix is the key folder for all three uploaded objects.
	 */
	String access_key;
	String access_secret;
	String prefix;
	String session_token;
	String bucket;
	/**
	 * Created inside the background upload task and reused by uploadInfoActionFile, so that method
	 * can run only after the task has built it.
	 */
	private TransferManager mTransferManager;
	private SharedPreferences mPreferences;
	Bundle mBundle;
	private int videoId = 0;
	private String videoPath = "";
	String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		mVideoView = (VideoView) findViewById(R.id.VideoView);
		mUploadTextView = (TextView) findViewById(R.id.upload_btn);
		mRestartTextView = (TextView) findViewById(R.id.re_start_btn);
		mediaController = new MediaController(this);
		// Extras may be absent; then the default path below is used and the upload button stays
		// visible.
		mBundle = getIntent().getExtras();
		mUploadTextView.setVisibility(View.VISIBLE);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Starts a location lookup; locationObtained stores the result in preferences, where
		// XmlWriter later reads it for info.xml.
		new LocationClass(PlayVideoActivity.this, this).getLocation("getLatLong");
		if (mBundle != null) {
			reordVideoPath = mBundle.getString("Video_path");
			// A true FROM extra hides the upload button, leaving only playback and restart.
			if (mBundle.getBoolean("FROM")) {
				mUploadTextView.setVisibility(View.INVISIBLE);
			}
		}
		// If no video path comes with the intent, play a local file.
		videoPath = AppConstants.ROOT_DIR + "/vid1.mp4";

		// An empty string counts as absent, the same as null.
		if (reordVideoPath != null && reordVideoPath.length() > 0) {
			videoPath = reordVideoPath;
		}
		// The upload sends the video that plays.
		reordVideoPath = videoPath;
		mVideoView.setVideoURI(Uri.parse(videoPath));
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.start();

		mUploadTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback pauses before the login request starts the upload chain.
				mVideoView.pause();
				loginUser();
			}
		});
		mRestartTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Restart opens FullScreenActivity and finishes this activity so it is not
					// left on the back stack.
					startActivity(new Intent(PlayVideoActivity.this,
							FullScreenActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Method to call through webservice to login the user.
	 */
	public void loginUser() {
		// Each request step checks connectivity first; when offline it only shows a message, and
		// the chain stops there.
		if (Utils.isNetworkAvailable(this)) {
			String temp = "apikey=YOUR_API_KEY&client=android&email=anonymous@mail.example&password=YOUR_PASSWORD";
			WebServiceAsyncTask task = new WebServiceAsyncTask(this, AppConstants.REQ_LOGIN,
					temp);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			Utils.showMsgDialog(this,
					getResources().getString(R.string.internet_connection_msg));
		}

	}

	/**
	 * Method to initialize performance.
	 */
	public void initializePerformance() {

		if (Utils.isNetworkAvailable(this)) {
			// Sends the session id from the login reply; this reply carries the performance id.
			String temp = "apikey=" + AppConstants.API_KEY
					+ "&client=android&session_id=" + mSessionID;
			WebServiceAsyncTask task = new WebServiceAsyncTask(this,
					AppConstants.req_initialize_performance, temp);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Utils.showMsgDialog(this,
					getResources().getString(R.string.internet_connection_msg));
		}

	}

	/**
	 * Method for getting request for permission.
	 */
	public void reqUploadermission() {
		if (Utils.isNetworkAvailable(this)) {
			// Needs both ids from the two earlier replies; this reply carries the S3 credentials,
			// bucket and prefix.
			String temp = "apikey=" + AppConstants.API_KEY
					+ "&performance_id=" + mPerformanceID
					+ "&client=android&session_id=" + mSessionID;
			WebServiceAsyncTask task = new WebServiceAsyncTask(this,
					AppConstants.req_upload_permission, temp);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Utils.showMsgDialog(this,
					getResources().getString(R.string.internet_connection_msg));
		}

	}

	/**
	 * Method to finalize the uploaded performance.
	 */
	public void finalizePerformance() {
		if (Utils.isNetworkAvailable(this)) {
			// Reuses the progress dialog still open from the earlier web calls by changing its
			// text; the new task's onPreExecute sees it showing and creates no second dialog.
			if (WebServiceAsyncTask.mDialog != null
					&& WebServiceAsyncTask.mDialog.isShowing()) {
				WebServiceAsyncTask.mDialog.setMessage("Finalize Sharing..");
			}
			String temp = "apikey=" + AppConstants.API_KEY
					+ "&performance_id=" + mPerformanceID
					+ "&client=android&session_id=" + mSessionID;
			WebServiceAsyncTask task = new WebServiceAsyncTask(this,
					AppConstants.req_finalize_performance, temp);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Utils.showMsgDialog(this,
					getResources().getString(R.string.internet_connection_msg));
		}

	}

	/**
	 * Function used to upload video.
	 */
	void uploadVideoawsS3() {
		// The background task only checks that exactly one Uri was passed and reads reordVideoPath
		// itself.
		Uri selectedVideo = Uri.parse(reordVideoPath);
		new S3PutObjectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				selectedVideo);

	}

	/**
	 * Method to update the Service response using listener.
	 * 
	 */
	@Override
	public void onComplete(Object response) {

		// Responses are matched by the key given to WebServiceAsyncTask, the same AppConstants
		// request names as the calls above. Unknown keys and non-HandleXML responses are
		// ignored.
		if (response instanceof HandleXML) {
			HandleXML handelXml = (HandleXML) response;
			if (handelXml.getKey().equals(AppConstants.REQ_LOGIN)) {
				mSessionID = handelXml.getSessionId();
				// Each handled reply starts the next request, so the chain advances only through
				// these callbacks.
				initializePerformance();
			} else if (handelXml.getKey().equals(AppConstants.req_initialize_performance)) {
				mPerformanceID = handelXml.getPerformaceId();
				reqUploadermission();
			} else if (handelXml.getKey().equals(
					AppConstants.req_upload_permission)) {
				
				access_key = handelXml.getAccess_key();
				access_secret = handelXml.getAccess_secret();
				prefix = handelXml.getPrefix();
				session_token = handelXml.getSession_token();
				bucket = handelXml.getBucket();
				timestamp = handelXml.getTimestamp();
				// All upload fields are set before the task starts, because its background thread
				// reads them.
				uploadVideoawsS3();

			} else if (handelXml.getKey().equals(
					AppConstants.req_finalize_performance)) {
				// The final reply ends the chain: the thank-you alert appears and the shared
				// progress dialog is closed.
				displayAlert("Thank you for sharing your voice",
						"Your #Imagine TouchCast was uploaded. Don't forget to challenge your friends.");
				if (WebServiceAsyncTask.mDialog != null
						&& WebServiceAsyncTask.mDialog.isShowing()) {
					WebServiceAsyncTask.mDialog.dismiss();
				}

			}

		}
	}

	/**
	 * Method to display an alert after the upload, with an option to share.
	 * 
	 */
	protected void displayAlert(String tittle, String msg) {
		final AlertDialog.Builder confirm = new AlertDialog.Builder(
				PlayVideoActivity.this);
		confirm.setTitle(tittle);
		confirm.setMessage(msg);
		confirm.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		confirm.setPositiveButton("Share",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent
								.putExtra(Intent.EXTRA_TEXT,
										"I sang #IMAGINE with John Lennon for @UNICEF. Join me in biggest sing along ever! [ http://app.example/android ] #EVERYVOICECOUNTS");
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent,
								getResources().getText(R.string.send_to)));
						// Clicking a dialog button dismisses the alert, so after the chooser opens
						// it is built and shown again from the same builder.
						confirm.show();
					}
				});
		// Back cannot close it; only its two buttons do.
		confirm.setCancelable(false);
		confirm.show();
	}

	/**
	 * Method to display an error alert.
	 * 
	 */
	protected void displayErrorAlert(String tittle, String msg) {
		final AlertDialog.Builder confirm = new AlertDialog.Builder(
				PlayVideoActivity.this);
		confirm.setTitle(tittle);
		confirm.setMessage(msg);
		confirm.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = confirm.show();
		alert.show();
	}

	void uploadInfoActionFile() {

		// Writes info.xml to disk first and uploads it from the returned path.
		String path = XmlWriter.writeInfoXml(PlayVideoActivity.this);
		PutObjectRequest uploadObjectRequest = new PutObjectRequest(bucket,
				reordVideoPath, new File(path));
		// withKey replaces the key given to the constructor, so the object is stored at
		// prefix/info.xml.
		uploadObjectRequest.withKey(prefix + "/info.xml");
		Upload uploadObject = mTransferManager.upload(uploadObjectRequest);
		// Each upload blocks until done, so both metadata files are stored before the caller
		// starts the video; a failed transfer throws out to the task's outer catch.
		waitTillUpload(uploadObject);

		path = XmlWriter.writeActionXml();
		uploadObjectRequest = new PutObjectRequest(bucket, path, new File(path));
		uploadObjectRequest.withKey(prefix + "/actions.xml");
		uploadObject = mTransferManager.upload(uploadObjectRequest);
		waitTillUpload(uploadObject);
	}

	/**
	 * Polls once a second until the transfer reports done, then throws the transfer's error if it
	 * failed. It blocks the calling thread and does not check isCancelUpload.
	 */
	void waitTillUpload(Upload uploadObject) {
		try {
			while (!uploadObject.isDone()) {
				System.out.println("Transfer: "
						+ uploadObject.getDescription());
				System.out.println("  - State: "
						+ uploadObject.getState());
				System.out.println("  - Progress: "
						+ uploadObject.getProgress().getBytesTransfered());                            
				Thread.sleep(1000);
			}
			uploadObject.waitForCompletion();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mVideoView != null)
				mVideoView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * AsyncTask for uploading multi-part files to the cloud.
	 */
	private class S3PutObjectTask extends AsyncTask<Uri, Long, S3TaskResult> {
		ProgressDialog dialog;

		// Shows the progress dialog
		@Override
		protected void onPreExecute() {
			// Reset for each upload so that an earlier Cancel does not stop this one.
			isCancelUpload = false;
			dialog = showProgresDialog(PlayVideoActivity.this);
		}

		@Override
		protected S3TaskResult doInBackground(Uri... uris) {

			if (uris == null || uris.length != 1) {
				return null;
			}
			S3TaskResult result = new S3TaskResult();
			try {
				File file = new File(reordVideoPath);

				PutObjectRequest por = new PutObjectRequest(bucket,
						reordVideoPath, file);
				// Integer division: a 1536-byte file logs as 1 kb.
				Log.e("Video Size", (file.length() / 1024) + " kb");
				// Stored before any progress is published, because onProgressUpdate divides by it.
				totalFileSize = file.length();
				por.withKey(prefix + "/" + "output.mp4");
				AWSCredentials myCredentials = new BasicSessionCredentials(
						access_key, // AWS Access Key ID
						access_secret, // AWS Secret Access Key
						session_token); // Session Token
				// The client is built from the session credentials on this background thread, and
				// its TransferManager is shared with uploadInfoActionFile.
				s3Client = new AmazonS3Client(myCredentials);
				s3Client.setEndpoint(AppConstants.S3_ENDPOINT);
				mTransferManager = new TransferManager(s3Client);

				// The metadata files go up first and in full; the video upload starts only after
				// both have finished.
				uploadInfoActionFile();

				Upload upload = mTransferManager.upload(por);
				try {
					// Polls every 500 ms and publishes the bytes sent; Cancel ends the polling at
					// the next check without waiting for the transfer.
					while ((!upload.isDone()) && (!isCancelUpload)) {
						System.out.println("Transfer: "
								+ upload.getDescription());
						System.out.println("  - State: " + upload.getState());
						System.out.println("  - Progress: "
								+ upload.getProgress().getBytesTransfered());
						publishProgress(upload.getProgress()
								.getBytesTransfered());
						Thread.sleep(500);

					}

					new BasicAWSCredentials(access_key, access_secret);
					Log.e("access_key", access_key);
					// Builds a presigned URL for the video object; here it is only logged, and any
					// error from it is printed and passed over.
					GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(
							bucket, prefix + "/" + "output.mp4");

					objectURL = s3Client
							.generatePresignedUrl(generatePresignedUrlRequest);
					Log.e("objectURL", objectURL.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed video upload throws here, and onPostExecute shows its error.
				if (!isCancelUpload) {
					upload.waitForCompletion();
				}

			} catch (Exception e) {
				// Failures in credentials, client setup or any of the uploads end up here, and
				// the message is shown by onPostExecute.
				result.setErrorMessage(e.getMessage());
				if (WebServiceAsyncTask.mDialog != null
						&& WebServiceAsyncTask.mDialog.isShowing()) {
					WebServiceAsyncTask.mDialog.dismiss();
				}
			}

			return result;
		}

		// Updates the progress bar with the percentage completed
		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// Turns bytes sent into a value from 1 to 100 for the horizontal dialog, using the
			// total stored before the upload.
			dialog.setProgress(getProgress(values[0], totalFileSize));
		}

		// Finalizes the performance or reports the upload error
		@Override
		protected void onPostExecute(S3TaskResult result) {
			// A cancelled upload only closes both dialogs, with no error alert and no finalize
			// call.
			if (!isCancelUpload) {
			if (result.getErrorMessage() != null) {
				if (WebServiceAsyncTask.mDialog != null
						&& WebServiceAsyncTask.mDialog.isShowing()) {
					WebServiceAsyncTask.mDialog.dismiss();
				}
				displayErrorAlert("upload_failure_title",
						result.getErrorMessage());

			} else {
				// On success the chain continues with the final web call, whose progress appears
				// in the still-open shared dialog.
				finalizePerformance();
			}
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
			}
			}else{
				if ((dialog != null) && (dialog.isShowing())) {
					dialog.dismiss();
				}
				if (WebServiceAsyncTask.mDialog != null
						&& WebServiceAsyncTask.mDialog.isShowing()) {
					WebServiceAsyncTask.mDialog.dismiss();
				}
			}

		}

	}

	@Override
	public void locationObtained(Double lat, Double lng) {
		// Stored as strings; XmlWriter reads them back with an empty-string default, so info.xml
		// gets empty coordinates if no location has arrived yet.
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString(AppConstants.LATITUDE_PREF_KEY, String.valueOf(lat));
		mEditor.putString(AppConstants.LONGITUDE_PREF_KEY, String.valueOf(lng));
		mEditor.commit();
	}

	@Override
	public void addressObtained(Address address) {

	}

	@Override
	public void errorOccured() {

	}

	public long totalFileSize;

	/**
	 * Returns a percentage with a floor of 1. Example: 500,000 of 2,000,000 bytes gives
	 * 100/2,000,000 × 500,000 = 25; 0 bytes, or 10,000 bytes (0.5), both give 1.
	 */
	private int getProgress(long readByteCount, long totalFileSize) {
		if (readByteCount == 0) {
			return 1;
		}

		float fileSizeinPercentage;
		fileSizeinPercentage = (100.0f / totalFileSize);
		fileSizeinPercentage = (readByteCount * fileSizeinPercentage);
		Log.d("getProgress", "" + fileSizeinPercentage);
		if (fileSizeinPercentage < 1) {
			fileSizeinPercentage = 1;
		}
		return (int) fileSizeinPercentage;
	}

	/**
	 * Progress dialog for the S3 upload. Back cannot close it, so its Cancel button is the only
	 * way to stop, which sets isCancelUpload and also closes the shared web-call dialog.
	 */
	public ProgressDialog showProgresDialog(Context context) {
		final ProgressDialog mConnectionProgressDialog = new ProgressDialog(
				context);
		mConnectionProgressDialog.setTitle("Sharing ...");
		mConnectionProgressDialog
				.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mConnectionProgressDialog.dismiss();
								isCancelUpload = true;
								if (WebServiceAsyncTask.mDialog != null
										&& WebServiceAsyncTask.mDialog
												.isShowing()) {
									WebServiceAsyncTask.mDialog.dismiss();
								}
							}
						});
		mConnectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mConnectionProgressDialog.setProgress(0);
		mConnectionProgressDialog.setMax(100);
		mConnectionProgressDialog.setCancelable(false);
		mConnectionProgressDialog.show();
		return mConnectionProgressDialog;
	}

}
