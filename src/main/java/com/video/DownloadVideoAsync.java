/*
 * Runs a data request on a background thread while a progress dialog is shown. It then hands a
 * successful parse to the creating context through iAsycCaller.onComplete, or shows any other
 * result as text.
 */
package com.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.video.bean.ParseUserPerformanceData;
import com.video.util.AppConstants;
import com.video.util.Utils;

public class DownloadVideoAsync extends AsyncTask<String, Object, Object> {

	Context mContext;
	ProgressDialog mDialog;
	String mUrl, Key;
	iAsycCaller object;

	public DownloadVideoAsync(Context context, final String url,
			final String param) {
		this.mContext = context;
		// Construction throws ClassCastException if the context does not implement iAsycCaller.
		this.object = (iAsycCaller) context;
		this.Key = url;
		// For example, key "k" with param "a=1" gives BASE_URL + "k?a=1".
		this.mUrl = AppConstants.BASE_URL + url + "?" + param;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = ProgressDialog.show(mContext,
				"Imagine",
				"Downloading");
	}

	@Override
	protected Object doInBackground(String... params) {
		ParseUserPerformanceData pars = new ParseUserPerformanceData(mUrl);
		Object mUserObject = pars.fetchXML();
		// An empty response means success; otherwise the response text (or null) is passed on
		if (mUserObject instanceof String && ((String) mUserObject)
						.length() == 0) {
			mUserObject = pars;
		}
		return mUserObject;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// On any other result the dialog shows its text, and a null result shows "null".
			if (result != null && result instanceof ParseUserPerformanceData) {
				object.onComplete(result);
			} else
				Utils.showMsgDialog(mContext, "" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
