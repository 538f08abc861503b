/*
 * Replacement for the MIDI file reader com.leff.midi, which is not served. It hands the parsing on
 * to the JDK's javax.sound.midi and keeps each track's events in order.
 */
package com.leff.midi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public class MidiFile {

	private final List<MidiTrack> tracks = new ArrayList<>();

	public MidiFile(InputStream input) throws IOException {
		Sequence sequence;
		try {
			sequence = MidiSystem.getSequence(new BufferedInputStream(input));
		} catch (InvalidMidiDataException e) {
			throw new IOException(e);
		}
		for (Track track : sequence.getTracks()) {
			tracks.add(new MidiTrack(track));
		}
	}

	public List<MidiTrack> getTracks() {
		return tracks;
	}
}
