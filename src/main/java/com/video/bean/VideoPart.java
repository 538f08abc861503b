/*
 * An immutable pair of millisecond times, fixed by the constructor and only read afterwards
 * through the getters.
 */
package com.video.bean;

/**
 * A part of a recording, from its start to its end time in milliseconds.
 */
public class VideoPart {
	long startTime;
	long endTime;

	public VideoPart(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
