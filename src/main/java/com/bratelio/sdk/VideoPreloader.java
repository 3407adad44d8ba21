package com.bratelio.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Preloads the video specified with the url into the cache directory
 */
@SuppressWarnings({"unused", "WeakerAccess"})
final class VideoPreloader {
    private VideoReadyListener listener;
    private Set<String> urls;

    /**
     * Checks whether the video for the url is already in the cache directory
     *
     * @param context context
     * @param url     video url
     * @return true if the cached file exists
     */
    public static boolean isCached(Context context, String url) {
        // Cache files are named by the digest of the URL, so the same URL always maps to the same
        // file.
        String digest = AppUtils.digest(url);
        File file = new File(VideoCacheDirs.getCacheDir(context), digest);
        return file.exists();
    }

    /**
     * Updates cache, removes items that are not in the list
     * and downloads items that are not in the cache
     * Should be called when a list of videos to show are received
     *
     * @param context  context
     * @param urlsNew  new urls
     * @param listener callback - VideoReadyListener
     */
    public void preload(final Context context, final Set<String> urlsNew, final VideoReadyListener listener) {
        urls = urlsNew;
        this.listener = listener;

        // Digests of the wanted URLs. Every other regular file in the cache directory is deleted,
        // including leftover ".d" partial downloads.
        Set<String> digests = new HashSet<>();

        for (String url : urls) {
            digests.add(AppUtils.digest(url));
        }

        File folder = VideoCacheDirs.getCacheDir(context);
        if (folder.exists()) {
            File[] listOfFiles = folder.listFiles();
            for (File file : listOfFiles) {
                if (file.isFile() && !digests.contains(file.getName())) {
                    file.delete();
                }
            }
        }

        for (final String url : urls) {
            // Cached URLs notify at once on the calling thread. The rest notify from a network
            // thread after they finish downloading.
            if (isCached(context, url)) {
                notifyListener();
            } else {
                OkHttpClient client = (new OkHttpClient())
                        .newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response != null && response.isSuccessful()) {
                            try {
                                InputStream in = response.body().byteStream();
                                File outDir = VideoCacheDirs.getCacheDir(context);
                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }
                                String digest = AppUtils.digest(url);
                                // download into a temporary file, renamed once complete
                                File temp = new File(outDir, digest + ".d");
                                try (FileOutputStream out = new FileOutputStream(temp)) {
                                    byte[] buf = new byte[8192];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                    out.flush();
                                }

                                // Renames only when the bytes written equal Content-Length. An
                                // unknown length (-1) or a short read leaves the ".d" file in
                                // place, and the next preload deletes it.
                                long cLen = response.body().contentLength();
                                if (cLen == temp.length()) {
                                    temp.renameTo(new File(outDir, digest));
                                    notifyListener();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        response.body().close();
                    }
                });
            }
        }
    }

    /**
     * Notifies the listener that a video is ready
     */
    void notifyListener() {
        // Notifies the listener from the latest preload call. Downloads started earlier and still
        // running also notify this one.
        if (listener != null) {
            listener.onReady();
        }
    }
}
