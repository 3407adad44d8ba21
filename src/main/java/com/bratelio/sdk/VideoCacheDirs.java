/*
 * Builds the video cache directory path under the app's private data folder. Nothing is created on
 * disk here.
 */
package com.bratelio.sdk;

import android.content.Context;

import java.io.File;

final class VideoCacheDirs {

    public static File getCacheDir(Context context) {
        String videoDir = "/data/data/" + context.getPackageName() + "/bratelio/video-cache";
        return new File(videoDir);
    }

}
