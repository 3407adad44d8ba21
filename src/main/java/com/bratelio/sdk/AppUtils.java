/*
 * Static helpers over a Context: an MD5 hex name for cached video files, a check for an installed
 * package, opening a url or this app's store page through a view intent, and a default video size
 * scaled by screen density.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.security.MessageDigest;

final class AppUtils {

    /**
     * Hex MD5 of the url, the name of its file in the video cache.
     */
    static String digest(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // %02x turns each of the 16 digest bytes into two lower-case hex digits, negative
                // bytes included, so the name is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            // Any failure, not only an unknown package, counts as not installed.
            return false;
        }
    }

    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The package whose store page the rate prompt opens: this app.
     */
    static String getRateTarget(Context context) {
        return context.getPackageName();
    }

    static void openRatePage(Context context, String packageName) {
        openUrl(context, "market://details?id=" + packageName);
    }

    /**
     * 80 dp, in pixels.
     */
    static int getDefaultVideoSize(Context context) {
        // The cast truncates the fraction; for example, density 2.0 gives 160 pixels and density
        // 1.33 gives 106.
        return (int) (80 * context.getResources().getDisplayMetrics().density);
    }
}
