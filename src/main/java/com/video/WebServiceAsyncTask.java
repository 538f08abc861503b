/*
 * Runs one web request off the main thread and parses the XML reply through HandleXML. A parsed
 * reply goes to the calling activity's onComplete, and any other reply is shown as a message. All
 * tasks share one static progress dialog and cancel flag, so a chain of requests shows a single
 * dialog, and pressing its Cancel discards the result of whichever task finishes next.
 */
package com.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.video.bean.HandleXML;
import com.video.util.AppConstants;
import com.video.util.Utils;

/**
 * AsyncTask for service calling.
 */
public class WebServiceAsyncTask extends AsyncTask<String, Object, Object> {

	String Key, mUrl;
	Context mContext;
	iAsycCaller caller;
	public static ProgressDialog mDialog;
	/**
	 * Static like the dialog, so Cancel stops whichever task of the chain is running.
	 */
	static boolean isCancelTask;

	/**
	 * The context must implement iAsycCaller or the cast throws; the key both names the endpoint
	 * after BASE_URL and tags the reply for onComplete.
	 */
	public WebServiceAsyncTask(Context pContext, String pKey, String pUrl) {
		this.mContext = pContext;
		caller = (iAsycCaller) mContext;
		this.Key = pKey;
		mUrl = AppConstants.BASE_URL + pKey + "?" + pUrl;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A dialog already showing from an earlier task is reused, and the cancel flag is reset
		// only when a new dialog is made.
		if (!((mDialog != null) && (mDialog.isShowing()))) {
			mDialog = new ProgressDialog(mContext);
			isCancelTask = false;
			mDialog.setMessage("Initialize Sharing..");

			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sets the flag that every task reusing the dialog reads.
							isCancelTask = true;
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}

						}
					});
			mDialog.setCancelable(false);
			mDialog.show();
		}

	}

	@Override
	protected Object doInBackground(String... params) {
		Object responce_Str = "";
		HandleXML xml_handler = new HandleXML(mUrl);

		xml_handler.setKey(Key);
		String responceStr = xml_handler.fetchXML();
		// An empty response means the XML was parsed into the handler
		if ((responceStr != null) && (responceStr.length() == 0)) {
			xml_handler.getPerformaceId();
			responce_Str = xml_handler;
		} else {
			responce_Str = responceStr;
		}

		return responce_Str;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// After Cancel the result is dropped and onComplete is not called, so the chain stops.
		if (!isCancelTask) {
			try {
				if (result instanceof HandleXML) {
					caller.onComplete(result);
				} else {
					Utils.showMsgDialog(mContext, "" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
