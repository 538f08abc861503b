package com.video.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tc.Imagine.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import clientapi.ClientApiServer;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void postAnswersWithTheServersTextOrTheFailureString() throws Exception {
		ClientApiServer server = Host.startServer();
		try {
			String answer = Utils.httpPostRequestToServer("login?email=a@b.example&password=p",
					new JSONObject().put("client", "android").put("password", "p"));
			assertTrue(answer, answer.matches("<response><session_id>[-0-9a-f]+</session_id></response>"));
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				String logged = String.valueOf(item.msg);
				assertFalse(logged, logged.contains("\"password\"") || logged.contains("session_id"));
			}
		} finally {
			server.stop();
		}
		assertEquals(AppConstants.REQUEST_FAILED_MSG, Utils.httpPostRequestToServer("login", null));
	}

	@Test
	public void answersAreReadPlainOrGzipped() throws Exception {
		BasicHttpResponse plain = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		plain.setEntity(new ByteArrayEntity("<response/>".getBytes()));
		assertEquals("<response/>", Utils.decodeZipEncodedData(plain));

		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write("<response/>".getBytes());
		}
		BasicHttpResponse gzip = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		gzip.setEntity(new ByteArrayEntity(zipped.toByteArray()));
		gzip.addHeader("Content-Encoding", "gzip");
		assertEquals("<response/>", Utils.decodeZipEncodedData(gzip));
	}

	@Test
	public void videoIsCopiedIntoANewAppFolder() throws Exception {
		Host.newDevice();
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(new File(AppConstants.ROOT_DIR).exists());
		Utils.copyVideoFromAssets(context);
		try (InputStream bundled = context.getAssets().open("vid.mp4")) {
			assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(AppConstants.ROOT_DIR, "vid1.mp4").toPath()));
		}
	}
}
