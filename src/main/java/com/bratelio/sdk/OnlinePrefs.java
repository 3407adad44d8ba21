/*
 * Synchronized wrapper over a private shared preferences file of remote configuration strings. The
 * promote reply writes to it, and PrefsManager.getConfig reads from it.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

final class OnlinePrefs {
    private final SharedPreferences prefs;

    OnlinePrefs(final Context context) {
        prefs = context.getSharedPreferences("bratelio_online_config", Context.MODE_PRIVATE);
    }

    public synchronized void putString(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    public synchronized String getString(final String key, final String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

}
