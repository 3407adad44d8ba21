/*
 * Lazily builds one shared AppInfo from the first context passed, then returns it on every later
 * call.
 */
package com.bratelio.sdk;

import android.content.Context;

final class AppInfoHolder {

    private static AppInfo instance;

    static synchronized AppInfo getAppInfo(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }
}
