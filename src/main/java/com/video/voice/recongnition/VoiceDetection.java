/*
 * Holds no state; stop() returns at once without side effects.
 */
package com.video.voice.recongnition;

/**
 * Voice detection while recording; FullScreenActivity stops it when the recording ends.
 */
public class VoiceDetection {
	public void stop() {
	}
}
