package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for Tencent's analytics SDK, which no registry serves. It logs each event under the tag
 * "StatService" and sends nothing.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void trackCustomKVEvent(Context ct, String event, Properties properties) {
        Log.i(TAG, "event " + event + (properties == null ? "" : " " + properties));
    }

    public static void onResume(Context ct) {
        Log.i(TAG, "resume " + ct.getClass().getSimpleName());
    }

    public static void onPause(Context ct) {
        Log.i(TAG, "pause " + ct.getClass().getSimpleName());
    }
}
