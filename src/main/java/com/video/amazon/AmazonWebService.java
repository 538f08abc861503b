/*
 * Keeps the Android Context passed to its constructor and does nothing else.
 */
package com.video.amazon;

import android.content.Context;

public class AmazonWebService {
	Context mContext;

	public AmazonWebService(Context mContext) {
		this.mContext = mContext;

	}

}
