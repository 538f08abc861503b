/*
 * Builds the two metadata documents uploaded beside the video, info.xml and actions.xml, by
 * running an XmlSerializer into a string. Each string is then written to a file of that name in
 * AppConstants.ROOT_DIR, and the file's absolute path is returned. info.xml holds fixed
 * performance metadata plus the latitude and longitude last saved to default preferences.
 * actions.xml holds a fixed video size of 1280 by 720. Serializer errors are rethrown unchecked,
 * while file errors only yield an empty path.
 */
package com.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.video.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to write xml for upload, info.xml and actions.xml
 **/
public class XmlWriter {
	public static String writeInfoXml(Context mContext) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);
			// start DOCUMENT
			xmlSerializer.startDocument("UTF-8", true);

			// open tag: <performance id="" user="23">
			xmlSerializer.startTag("", "performance");
			// Both attributes are fixed values, and the id is empty.
			xmlSerializer.attribute("", "id", "");
			xmlSerializer.attribute("", "user", "23");// userid

			// open tag: <meta>
			xmlSerializer.startTag("", "meta");// meta

			// open tag: <name>Imagine</name>
			xmlSerializer.startTag("", "name");// name
			xmlSerializer.text("Imagine");
			xmlSerializer.endTag("", "name");

			// open tag: <description></description>
			xmlSerializer.startTag("", "description");
			xmlSerializer.text("");
			xmlSerializer.endTag("", "description");

			// open tag: <tags>
			xmlSerializer.startTag("", "tags");
			// open tag: <t>tcvideoimport</t>
			xmlSerializer.startTag("", "t");
			xmlSerializer.text("tcvideoimport");
			xmlSerializer.endTag("", "t");
			xmlSerializer.endTag("", "tags");

			// open tag: <system-tags>
			xmlSerializer.startTag("", "system-tags");
			// open tag: <t>tcvideoimport</t>
			xmlSerializer.startTag("", "t");
			xmlSerializer.text("tcvideoimport");
			xmlSerializer.endTag("", "t");
			xmlSerializer.endTag("", "system-tags");
			// Coordinates are read at call time; missing keys give empty strings, which serialize
			// as empty lat and long elements.
			String latString = mPreferences.getString(AppConstants.LATITUDE_PREF_KEY, "");
			String longString = mPreferences.getString(AppConstants.LONGITUDE_PREF_KEY, "");

			xmlSerializer.startTag("", "location");
			xmlSerializer.startTag("", "lat");
			xmlSerializer.text(latString);
			xmlSerializer.endTag("", "lat");
			xmlSerializer.startTag("", "long");
			xmlSerializer.text(longString);
			xmlSerializer.endTag("", "long");
			xmlSerializer.endTag("", "location");
			// end tag </meta>
			xmlSerializer.endTag("", "meta");

			// open tag: <video duration="100">($PERFORMANCE_BASE_URL)/output.mp4</video>
			xmlSerializer.startTag("", "video");
			xmlSerializer.attribute("", "duration", "100");// duration
			// This text is written exactly as given; nothing in this class substitutes it.
			xmlSerializer.text("($PERFORMANCE_BASE_URL)/output.mp4");
			xmlSerializer.endTag("", "video"); // video

			// <actions>($PERFORMANCE_BASE_URL)/actions.xml</actions>
			xmlSerializer.startTag("", "actions");
			xmlSerializer.text("($PERFORMANCE_BASE_URL)/actions.xml");
			xmlSerializer.endTag("", "actions");

			// open tag: <components>
			xmlSerializer.startTag("", "components");

			// <component type="image">image/1.jpg</component>
			xmlSerializer.startTag("", "component");
			xmlSerializer.attribute("", "type", "image");
			xmlSerializer.text("image/1.jpg");
			xmlSerializer.endTag("", "component");

			// <component type="thumbnail">thumbnails/2.jpg</component>
			xmlSerializer.startTag("", "component");
			xmlSerializer.attribute("", "type", "thumbnail");
			xmlSerializer.text("thumbnails/2.jpg");
			xmlSerializer.endTag("", "component");

			// <component type="thumbnail">thumbnails/3.jpg</component>
			xmlSerializer.startTag("", "component");
			xmlSerializer.attribute("", "type", "thumbnail");
			xmlSerializer.text("thumbnails/3.jpg");
			xmlSerializer.endTag("", "component");
			xmlSerializer.endTag("", "components"); // components

			// end tag </performance>
			xmlSerializer.endTag("", "performance"); // performance
			// end DOCUMENT
			xmlSerializer.endDocument();
			// If writing fails, saveFile returns an empty string, and callers receive that.
			return saveFile(writer.toString(), "info.xml");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Overwrites the file on each call, since a FileOutputStream opened without append truncates
	 * it. The path is set only after the write and flush succeed, so any failure returns an empty
	 * string.
	 */
	static String saveFile(String sBody, String fileType) {
		String str = "";
		try {
			File myFile = new File(AppConstants.ROOT_DIR, fileType);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			byte[] data = sBody.getBytes();
			// Try-with-resources closes the stream even when the write throws.
			try (FileOutputStream fos = new FileOutputStream(myFile)) {
				fos.write(data);
				fos.flush();
				str = myFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}

	public static String writeActionXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);
			// start DOCUMENT
			xmlSerializer.startDocument("UTF-8", true);

			// open tag: <composition>
			xmlSerializer.startTag("", "composition");

			// open tag: <original_video_size>
			xmlSerializer.startTag("", "original_video_size");
			// open tag: <width>1280</width>
			xmlSerializer.startTag("", "width");
			xmlSerializer.text("1280");
			xmlSerializer.endTag("", "width");

			// open tag: <height>720</height>
			xmlSerializer.startTag("", "height");
			xmlSerializer.text("720");
			xmlSerializer.endTag("", "height");
			xmlSerializer.endTag("", "original_video_size");

			// end tag </composition>
			xmlSerializer.endTag("", "composition"); // composition
			xmlSerializer.endDocument();
			// Same file handling as for info.xml: the returned path is empty if the write fails.
			return saveFile(writer.toString(), "actions.xml");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
