/*
 * Replacement for com.leff.midi's text meta event, which is not served: a meta event of the types
 * 1 to 7 (text, copyright, track name, instrument, lyric, marker, cue point) with its text.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import java.nio.charset.StandardCharsets;

import javax.sound.midi.MetaMessage;

public class TextualMetaEvent extends MidiEvent {

	private final String text;

	public TextualMetaEvent(long delta, byte[] data) {
		super(delta);
		this.text = new String(data, StandardCharsets.ISO_8859_1);
	}

	public static boolean isTextual(MetaMessage message) {
		return message.getType() >= 1 && message.getType() <= 7;
	}

	public String getText() {
		return text;
	}
}
