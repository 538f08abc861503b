/*
 * Issues one blocking request and pulls known elements of the XML answer into string fields that
 * all start empty. fetchXML passes the URL and parseXMLAndStoreIt to the shared fetch routine,
 * which runs the parse on the response; afterwards the getters read what was stored. An element
 * the answer lacks keeps its empty value, so a caller cannot tell a missing element from an empty
 * one.
 */
package com.video.bean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches one client API answer from urlString and keeps the values of its elements. The key names
 * the call, so the caller can tell the answers apart.
 */
public class HandleXML {

	/**
	 * Set and read only by callers; neither the fetch nor the parse looks at it.
	 */
	private String key;
	private String urlString = null;

	String session_id = "";
	String performance_id = "";
	String access_key = "";
	String access_secret = "";
	String prefix = "";
	String session_token = "";
	String bucket = "";
	String timestamp = "";

	public HandleXML(String url) {
		this.urlString = url;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSessionId() {
		return session_id;
	}

	public String getPerformaceId() {
		return performance_id;
	}

	public String getAccess_key() {
		return access_key;
	}

	public String getAccess_secret() {
		return access_secret;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSession_token() {
		return session_token;
	}

	public String getBucket() {
		return bucket;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Walks the pull events once; each known end tag takes the TEXT value of its element, "" when
	 * it is empty.
	 */
	public void parseXMLAndStoreIt(XmlPullParser myParser) {
		try {
			int event;
			String text = null;
			event = myParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// Resetting on every start tag makes an empty element store "" instead of the
					// text of the element before it.
					text = "";
					break;

				case XmlPullParser.TEXT:
					text = myParser.getText();
					break;

				// Matching is by element name only, whatever the nesting. A name that repeats
				// keeps its last value, and unknown names are skipped.
				case XmlPullParser.END_TAG:
					if (name.equals("session_id")) {
						session_id = text;
					} else if (name.equals("performance_id")) {
						performance_id = text;
					} else if (name.equals("access_key")) {
						access_key = text;
					} else if (name.equals("access_secret")) {
						access_secret = text;
					} else if (name.equals("prefix")) {
						prefix = text;
					} else if (name.equals("session_token")) {
						session_token = text;
					} else if (name.equals("bucket")) {
						bucket = text;
					} else if (name.equals("timestamp")) {
						timestamp = text;
					}
					break;
				}
				event = myParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking GET followed by the parse, as ParseUserPerformanceData.fetchXML: "" on success,
	 * "Connection Failed" when the request or the parser cannot start.
	 */
	public String fetchXML() {
		return ParseUserPerformanceData.fetchXML(urlString, this::parseXMLAndStoreIt);
	}
}
