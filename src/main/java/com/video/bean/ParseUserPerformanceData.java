/*
 * Fetches an XML answer over HTTP GET and walks it with a pull parser. Each performance element
 * becomes a JSON object with Latitude, Longitude and ID entries, which is appended to the shared
 * JSONArray. fetchXML() sends the URL given to the constructor and hands the parser to this
 * instance's parseXMLAndStoreIt; the static overload accepts any XmlReader. The video, lat and
 * longi fields keep the last values parsed. Later fetches append to the same array unless
 * resetJsonArray is called between them.
 */
package com.video.bean;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseUserPerformanceData {

	final String performance_url_key = "performance-url";
	final String video_key = "video";
	final String base_url_key = "base-url";
	final String actions_stream_key = "actions-stream";
	final String private_key = "private";
	final String timestamp_key = "timestamp";
	final String name_key = "name";
	final String description_key = "description";
	final String lat_key = "lat";
	final String long_key = "long";
	final String number_of_views_key = "number-of-views";
	final String number_of_shares_key = "number-of-shares";
	final String duration_key = "duration";
	final String times_bookmarked_key = "times-bookmarked";
	final String times_recasted_key = "times-recasted";
	final String comments_amount_key = "comments-amount";
	final String user_id_key = "user_id";
	final String user_type_key = "type";
	final String homepage_key = "homepage";
	final String url_key = "url";
	final String channel_name_key = "channel-name";
	final String email_key = "email";
	final String image_url_key = "image-url";
	final String performances_uploaded_key = "performances-uploaded";
	final String performances_recasted_key = "performances-recasted";

	/**
	 * Holds one JSON object per performance element. It is replaced by the constructor and by
	 * resetJsonArray, and parsing only appends to it.
	 */
	JSONArray mJsonArray;

	/**
	 * Walks one fetched answer's pull events; each answer type keeps its own values.
	 */
	interface XmlReader {
		void parseXMLAndStoreIt(XmlPullParser myParser);
	}

	public JSONArray getJsonArray() {
		return mJsonArray;
	}

	public void resetJsonArray() {
		this.mJsonArray = new JSONArray();
	}

	/**
	 * Every field starts as the empty string. Parsing sets only video, lat and longi; the others
	 * change only through their setters.
	 */
	String video = "";
	String base_url = "";
	String actions_stream = "";
	String timestamp = "";
	String name = "";
	String description = "";
	String lat = "";
	String longi = "";
	String number_of_views = "";
	String number_of_shares = "";
	String duration = "";
	String times_bookmarked = "";
	String times_recasted = "";
	String comments_amount = "";
	String user_id = "";
	String user_type = "";
	String homepage = "";
	String url = "";
	String channel_name = "";
	String email = "";
	String image_url = "";
	String performances_uploaded = "";
	String performances_recasted = "";

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getBase_url() {
		return base_url;
	}

	public void setBase_url(String base_url) {
		this.base_url = base_url;
	}

	public String getActions_stream() {
		return actions_stream;
	}

	public void setActions_stream(String actions_stream) {
		this.actions_stream = actions_stream;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public String getNumber_of_views() {
		return number_of_views;
	}

	public void setNumber_of_views(String number_of_views) {
		this.number_of_views = number_of_views;
	}

	public String getNumber_of_shares() {
		return number_of_shares;
	}

	public void setNumber_of_shares(String number_of_shares) {
		this.number_of_shares = number_of_shares;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTimes_bookmarked() {
		return times_bookmarked;
	}

	public void setTimes_bookmarked(String times_bookmarked) {
		this.times_bookmarked = times_bookmarked;
	}

	public String getTimes_recasted() {
		return times_recasted;
	}

	public void setTimes_recasted(String times_recasted) {
		this.times_recasted = times_recasted;
	}

	public String getComments_amount() {
		return comments_amount;
	}

	public void setComments_amount(String comments_amount) {
		this.comments_amount = comments_amount;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getPerformances_uploaded() {
		return performances_uploaded;
	}

	public void setPerformances_uploaded(String performances_uploaded) {
		this.performances_uploaded = performances_uploaded;
	}

	public String getPerformances_recasted() {
		return performances_recasted;
	}

	public void setPerformances_recasted(String performances_recasted) {
		this.performances_recasted = performances_recasted;
	}

	private String urlString = null;
	/**
	 * Starts true and is set false only when a parse loop reaches END_DOCUMENT without an
	 * exception escaping. Being volatile, that write is visible to a thread that polls the flag.
	 */
	public volatile boolean parsingComplete = true;

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	/**
	 * Stores the URL that fetchXML() will request and starts with an empty array.
	 */
	public ParseUserPerformanceData(String url) {
		this.urlString = url;
		resetJsonArray();
	}

	/**
	 * Walks the pull events once. A performance start tag opens a new object. The lat, long and
	 * video end tags copy their element's TEXT value ("" when empty) into it and into the fields.
	 * The performance end tag appends it.
	 */
	public void parseXMLAndStoreIt(XmlPullParser myParser) {
		try {

			int event;
			// Holds the TEXT of the element opened last; a start tag clears it, so an empty
			// element gives "".
			String text = null;
			// For freshly set input this is START_DOCUMENT, which no case handles, so the loop
			// just advances.
			event = myParser.getEventType();
			JSONObject jsonObj = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for TEXT events and gives the tag name for START_TAG and
				// END_TAG, which is why the END_TAG branch can call equals without a check.
				String name = myParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					text = "";
					if (name != null) {
						// A performance start tag replaces any object still open, so the previous
						// one is appended only if its own end tag was seen first.
						if (name.equals("performance")) {

							jsonObj = new JSONObject();
						}
					}
					break;
				case XmlPullParser.TEXT:
					text = myParser.getText();
					break;

				case XmlPullParser.END_TAG:
					try {

						// A lat, long or video end tag seen before any performance start still
						// sets the field, but put on the null jsonObj throws; the inner catch
						// prints it and the loop continues.
						if (name.equals("lat")) {
							setLat(text);
							jsonObj.put("Latitude", text);
						} else if (name.equals("long")) {
							setLongi(text);
							jsonObj.put("Longitude", text);
						}
						
						else if (name.equals("video")) {
							setVideo(text);
							jsonObj.put("ID", text);
						}

						// The null check covers a closing performance tag with no opening tag seen
						// before it.
						if (name.equals("performance") && jsonObj != null) {
							mJsonArray.put(jsonObj);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// An exception from next() leaves the loop through the outer catch, so
				// parsingComplete stays true.
				event = myParser.next();
			}
			Log.e("Loop", "data=" + mJsonArray);
			parsingComplete = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String fetchXML() {
		// Passes this instance's parser as the reader, so results land in this object's array and
		// fields.
		return fetchXML(urlString, this::parseXMLAndStoreIt);
	}

	/**
	 * The GET and parser set-up that every answer shares; the reader parses the answer.
	 */
	static String fetchXML(String urlString, XmlReader reader) {
		// Returns "" on success and "Connection Failed" if anything from URL creation to parsing
		// throws. Errors caught inside parseXMLAndStoreIt never reach this catch.
		String str = "";
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The read timeout is 20 s and the connect timeout 25 s; exceeding either throws into
			// the catch below.
			conn.setReadTimeout(20000 /* milliseconds */);
			conn.setConnectTimeout(25000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			InputStream stream = conn.getInputStream();
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();
			// With namespaces off, getName returns the tag name exactly as written, prefix
			// included, which the name comparisons rely on.
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
					false);
			// A null encoding lets the parser take it from the XML declaration or use its default.
			myparser.setInput(stream, null);
			reader.parseXMLAndStoreIt(myparser);
			stream.close();
			str = "";
		} catch (Exception e) {
			str = "Connection Failed";
			e.printStackTrace();
		}
		return str;
	}

}
