/*
 * Holds the outcome in one mutable field that starts null, so a result nobody sets reads as
 * success.
 */
package com.video.amazon;

/**
 * Outcome of an S3 upload task: the error message, or null when it succeeded.
 */
public class S3TaskResult {
	String errorMessage = null;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
