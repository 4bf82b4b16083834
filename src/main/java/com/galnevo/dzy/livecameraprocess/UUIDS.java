/*
 * buidleID reads the id from the private "uuids" preferences, making and saving a random UUID if
 * none is stored, and caches it in a static field that getUUID returns. replaceID overwrites both
 * the stored and the cached id. getUUID gives null until buidleID has run in this process.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The user's id, kept on the device: made the first time, or set by the web page's account.
 */
public class UUIDS {
    private static final String PREFS_NAME = "uuids";
    private static final String KEY_ID = "user_id";
    /**
     * Shared by all instances; the latest buidleID or replaceID call wins.
     */
    private static String uuid = null;
    private SharedPreferences prefs;

    private UUIDS(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static UUIDS buidleID(Context ct) {
        SharedPreferences prefs = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, while the static copy below is set at once.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        uuid = id;
        return new UUIDS(prefs);
    }

    public static String getUUID() {
        return uuid;
    }

    public void replaceID(String id) {
        prefs.edit().putString(KEY_ID, id).apply();
        uuid = id;
    }
}
