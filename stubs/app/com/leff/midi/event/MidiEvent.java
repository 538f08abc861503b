/*
 * Replacement for com.leff.midi's event, which is not served: the ticks since the
 * previous event of its track.
 */
package com.leff.midi.event;

public class MidiEvent {

	private final long delta;

	public MidiEvent(long delta) {
		this.delta = delta;
	}

	public long getDelta() {
		return delta;
	}
}
