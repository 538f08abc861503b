/*
 * One method, which receives the result typed as Object, so receivers must cast it.
 */
package com.video;

/**
 * Callback of the async tasks: receives the parsed result of a finished call.
 */
public interface iAsycCaller {
	void onComplete(Object result);
}
