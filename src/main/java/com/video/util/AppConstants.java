/*
 * Shared settings for the HTTP helpers and asset copies. BASE_URL is put in front of every
 * relative request path. The two message strings are what the POST helpers return instead of a
 * body when a request fails. ROOT_DIR is the folder that asset copies are written into.
 */
package com.video.util;

import android.os.Environment;

public class AppConstants {
    /**
     * This field is not final and Utils reads it on every call, so a new value takes effect with
     * the next request.
     */
    public static String BASE_URL = "http://dev.api-host.example/client_api/";
    public static String S3_ENDPOINT = "https://s3.amazonaws.com";
    public static final boolean IS_LOG_ENABLED = false;
    public static final boolean IS_DEBUG_BUILD = false;
    /**
     * Callers must compare a response against this value and REQUEST_FAILED_MSG before treating it
     * as a server body.
     */
    public static final String CONNECTION_TIMEOUT_MSG = "connecttimeout";
    public static final String REQUEST_FAILED_MSG = "requestfailed";
    public static final String LATITUDE_PREF_KEY = "latitudeprefkey";
    public static final String LONGITUDE_PREF_KEY = "longitudeprefkey";
    public static final String REQ_LOGIN = "login";
    public static final String req_initialize_performance = "initialize-performance";
    public static final String req_download_video = "search-user-performance";
    public static final String req_finalize_performance = "finalize-uploaded-performance";
    public static final String req_upload_permission = "request-uploading-permissions";
    public static final String update_data = "update-performance-meta";
    public static String API_KEY = "123";
    /**
     * Worked out once, when the class loads, from the external storage root.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Imagine";
}
