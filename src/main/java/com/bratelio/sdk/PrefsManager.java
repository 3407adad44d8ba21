/*
 * Lazily creates one AppPrefs and one OnlinePrefs, each bound to the context of its first caller.
 * It also offers remote config lookups that return a default for keys never received.
 */
package com.bratelio.sdk;

import android.content.Context;

final class PrefsManager {

    private static AppPrefs appPrefs;

    static synchronized AppPrefs getAppPrefs(Context context) {
        if (appPrefs == null) {
            appPrefs = new AppPrefs(context);
        }
        return appPrefs;
    }

    private static OnlinePrefs onlinePrefs;

    static synchronized OnlinePrefs getOnlinePrefs(Context context) {
        if (onlinePrefs == null) {
            onlinePrefs = new OnlinePrefs(context);
        }
        return onlinePrefs;
    }

    public static String getConfig(Context context, String key, String defVal) {
        return getOnlinePrefs(context).getString(key, defVal);
    }

}
