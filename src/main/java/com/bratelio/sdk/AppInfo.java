/*
 * Collects the app's package name, version name, locale language and country, and the platform API
 * level into plain string fields, all read once from the Context when the object is built.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * This app's package, version and locale, as the promote and install requests send them.
 */
final class AppInfo {

    String packageName;
    String appVersion;
    String language;
    String country;
    String apiLevel;

    AppInfo(Context context) {
        packageName = context.getPackageName();
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ignored) {
        }
        // A failed lookup or a null versionName both end as an empty string, so appVersion is
        // never null after construction.
        if (appVersion == null) {
            appVersion = "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        country = locale.getCountry();
        apiLevel = String.valueOf(Build.VERSION.SDK_INT);
    }
}
