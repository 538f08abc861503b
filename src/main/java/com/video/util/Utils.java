/*
 * Static helpers for HTTP requests, network checks, toasts, copying assets and a progress dialog.
 * Each POST helper builds its own client with getNewHttpClient, sends paramsList as a JSON string
 * to BASE_URL plus the path, and reads the reply through decodeZipEncodedData. Failures come back
 * as the sentinel strings from AppConstants. The GET helper uses a plain client and returns an
 * empty string on failure. The copy helpers write into ROOT_DIR through copyFile, and mToast is
 * shared so that each new message replaces the last.
 */
package com.video.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Utils {
    /**
     * 30,000 ms. getNewHttpClient uses it for both the connect timeout and the socket read
     * timeout, while httpGetRequestToServer sets only the connect timeout.
     */
    public static final int CONNECTION_TIME_OUT = 30 * 1000;
    /**
     * Holds the last toast shown, from any context, so that the next call can cancel it.
     */
    static Toast mToast;

    /**
     * Builds a new client for every call, with plain http on port 80 and https on port 443. It
     * returns null if any step throws. A null client makes client.execute throw inside the
     * callers' try blocks, and they then return REQUEST_FAILED_MSG.
     */
    public static HttpClient getNewHttpClient() {
        try {
            // Platform default factory: verifies certificates and host names
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(params, CONNECTION_TIME_OUT);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager lets one client run requests from several threads, but every
            // caller here builds its own client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null paramsList sends a POST with no body. The result is either the decoded body,
     * CONNECTION_TIMEOUT_MSG on a connect timeout, or REQUEST_FAILED_MSG on any other exception.
     */
    public static String httpPostRequestToServer(String URL, Object paramsList) {
        String jsonString = "";
        HttpClient client = getNewHttpClient();
        HttpPost post = new HttpPost(AppConstants.BASE_URL + URL);
        post.addHeader("Content-Type", "application/json");
        // The URL is always logged, while the request and response are logged only when
        // IS_LOG_ENABLED is set.
        Log.w("url", AppConstants.BASE_URL + URL);
        try {
            if (paramsList != null) {
                StringEntity entity = new StringEntity(
                        paramsList.toString(), HTTP.UTF_8);
                post.setEntity(entity);
            }
            HttpResponse response = client.execute(post);
            jsonString = decodeZipEncodedData(response);
            if (AppConstants.IS_LOG_ENABLED) {
                Log.w("server resp:", jsonString);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return AppConstants.CONNECTION_TIMEOUT_MSG;
        } catch (Exception e) {
            e.printStackTrace();
            return AppConstants.REQUEST_FAILED_MSG;
        }
        if (AppConstants.IS_LOG_ENABLED) {
            Log.i("Service URL", AppConstants.BASE_URL + URL);
            Log.i("Request", "" + paramsList);
            Log.i("Response", "" + jsonString);
        }
        return jsonString;
    }

    /**
     * Reads the response entity as text and wraps it in a GZIPInputStream when Content-Encoding is
     * gzip, in any letter case. readLine drops line endings, so a body of "a\nb" comes back as
     * "ab". Text is decoded with the platform default charset.
     */
    public static String decodeZipEncodedData(HttpResponse response) {
        String responceString = "";
        try {
            InputStream in = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line = null;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            // The result is set only after the whole body has been read, so any exception returns
            // an empty string rather than the part read so far.
            responceString = total.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responceString;
    }


    /**
     * Takes an absolute URL, not a path added to BASE_URL, and does no gzip handling. Every
     * failure, including a malformed URI, returns an empty string, so a failure cannot be told
     * apart from an empty body.
     */
    public static String httpGetRequestToServer(String URL) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Utils.CONNECTION_TIME_OUT);
        // Set the timeout in milliseconds until a connection is established.
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet();
        Log.w("url", URL);
        String respons = "";
        try {
            request.setURI(new URI(URL));
            HttpResponse response = client.execute(request);
            respons = EntityUtils.toString(response.getEntity());
            if (AppConstants.IS_LOG_ENABLED) {
                Log.w("server resp:", respons);
            }
        } catch (Exception e) {
            respons = "";
        }
        return respons;
    }

    /**
     * Returns true when wifi is connected or connecting, otherwise checks mobile the same way. Any
     * exception, including a null NetworkInfo for either type, leaves the result false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isInternetAvail = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifi.getState() == NetworkInfo.State.CONNECTED) || (wifi.getState() == NetworkInfo.State.CONNECTING)) {
                isInternetAvail = true;
            } else if ((mobile.getState() == NetworkInfo.State.CONNECTED) ||
                    (mobile.getState() == NetworkInfo.State.CONNECTING)) {
                isInternetAvail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInternetAvail;
    }

    /**
     * Sends the same request and returns the same sentinel strings as httpPostRequestToServer. It
     * also logs the params when IS_LOG_ENABLED is set, and always logs the path.
     */
    public static String httpPostRequestToServerBrandConfig(String URL, Object paramsList, String mAccessString) {
        String jsonString = "";
        if (AppConstants.IS_LOG_ENABLED) {
            Log.e("params:", String.valueOf(paramsList));
        }
        Log.e("URL:", URL);
        HttpParams params1 = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params1, Utils.CONNECTION_TIME_OUT);
        HttpClient client = getNewHttpClient();
        HttpPost post = new HttpPost(AppConstants.BASE_URL + URL);
        post.addHeader("Content-Type", "application/json");
        Log.w("url", AppConstants.BASE_URL + URL);
        try {
            if (paramsList != null) {
                StringEntity entity = new StringEntity(
                        paramsList.toString(), HTTP.UTF_8);
                post.setEntity(entity);
            }
            HttpResponse response = client.execute(post);
            jsonString = decodeZipEncodedData(response);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return AppConstants.CONNECTION_TIMEOUT_MSG;
        } catch (Exception e) {
            e.printStackTrace();
            return AppConstants.REQUEST_FAILED_MSG;
        }
        if (AppConstants.IS_LOG_ENABLED) {
            Log.i("Service URL", AppConstants.BASE_URL + URL);
            Log.i("Request", "" + paramsList);
            Log.i("Response", "" + jsonString);
        }
        return jsonString;
    }

    /**
     * Cancelling the previous toast makes quick messages replace each other instead of queueing.
     * Exceptions are swallowed, such as the one Toast.makeText throws on a thread without a
     * Looper.
     */
    public static void showMsgDialog(Context context, String msg) {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies assets/xml/fileName to ROOT_DIR/fileName and overwrites any existing copy. Any
     * failure is only logged.
     */
    public static void copyXmlFileFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        OutputStream out = null;
        String dir = AppConstants.ROOT_DIR;
        File file = new File(dir);
        try {
            in = assetManager.open("xml/" + fileName);
            // mkdir creates only the last folder in the path, so this depends on the external
            // storage root already existing.
            if (!file.exists()) {
                file.mkdir();
            }

            out = new FileOutputStream(file.getAbsolutePath() + "/" + fileName);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Copies the asset vid.mp4 to ROOT_DIR/vid1.mp4 and truncates any existing file. An error
     * while creating the folder is caught separately, so the failure shows up when the output
     * stream is opened.
     */
    public static void copyVideoFromAssets(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        OutputStream out = null;
        String dir = AppConstants.ROOT_DIR;
        File file = new File(dir);
        try {
            in = assetManager.open("vid.mp4");
            try {
                if (!file.exists()) {
                    file.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            out = new FileOutputStream(file.getAbsolutePath() + "/vid1.mp4");
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte asset
     * is written as 1024, 1024 and 452 bytes. Neither stream is closed here; the callers close
     * them.
     */
    static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns a horizontal dialog that is already showing, with progress from 0 to 100. The caller
     * must update it with setProgress and dismiss it.
     */
    public static ProgressDialog showProgresDialog(Context context) {
        ProgressDialog mConnectionProgressDialog = new ProgressDialog(context);
        mConnectionProgressDialog.setTitle("Sharing ...");
        mConnectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mConnectionProgressDialog.setProgress(0);
        mConnectionProgressDialog.setMax(100);
        mConnectionProgressDialog.show();
        return mConnectionProgressDialog;
    }
}
