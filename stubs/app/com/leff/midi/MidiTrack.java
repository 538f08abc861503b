/*
 * Replacement for com.leff.midi's track, which is not served: the events of one track of a file
 * read by the JDK's javax.sound.midi, in order.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.TextualMetaEvent;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.Track;

public class MidiTrack {

	private final List<MidiEvent> events = new ArrayList<>();

	MidiTrack(Track track) {
		long previous = 0;
		for (int i = 0; i < track.size(); i++) {
			javax.sound.midi.MidiEvent event = track.get(i);
			long tick = event.getTick();
			if (event.getMessage() instanceof MetaMessage
					&& TextualMetaEvent.isTextual((MetaMessage) event.getMessage())) {
				events.add(new TextualMetaEvent(tick - previous,
						((MetaMessage) event.getMessage()).getData()));
			} else {
				events.add(new MidiEvent(tick - previous));
			}
			previous = tick;
		}
	}

	public List<MidiEvent> getEvents() {
		return events;
	}
}
