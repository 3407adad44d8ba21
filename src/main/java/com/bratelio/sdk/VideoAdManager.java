/*
 * Keeps a static list of video ad entries, picks the next entry whose video is already downloaded
 * and whose app is not installed, and opens or tracks a chosen entry. setEntries must run first:
 * it copies the list and asks the preloader to download each distinct video URL, relaying
 * readiness to the registered listeners. prepareNext moves a shared cursor, and the position it
 * returns feeds getEntryName, getCachedPath, sendClickTracking and openAd. Each of those returns a
 * neutral value, or does nothing, for a position outside the list. reset clears the entries,
 * listeners and cursor but keeps the preloader.
 */
package com.bratelio.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class VideoAdManager
{
    /**
     * Stays null until setEntries gets a non-null list, and every method that takes a position
     * checks it against this list's bounds.
     */
    private static List<VideoAdItem> entries;
    /**
     * -1 means no entry has been chosen yet, so the first prepareNext starts at index 0.
     */
    private static int currentIndex = -1;
    /**
     * Created lazily by getCache and not cleared by reset, so cached videos stay known across
     * resets.
     */
    private static VideoPreloader cache;

    /**
     * Copy-on-write, so the ready relay can iterate while addListener appends from another thread.
     */
    private static List<VideoReadyListener> listeners = new CopyOnWriteArrayList<VideoReadyListener>();

    /**
     * Returns the position of the next entry that is cached and whose bundle is not installed, or
     * -1 if there is none. It is synchronized because it moves the shared cursor.
     */
    public static synchronized int prepareNext(Context context)
    {
        if (entries == null || entries.size() == 0)
        {
            return -1;
        }
        // Example: with 3 entries and currentIndex 2, this gives 3, which wraps to 0.
        currentIndex++;
        if (currentIndex >= entries.size())
        {
            // roll back
            currentIndex = 0;
        }


        int positionOfReadyEntry = -1;
        // The first scan runs from the cursor to the end. If nothing matches, the loop leaves
        // currentIndex equal to entries.size(), and the next call wraps it to 0.
        for (; currentIndex < entries.size(); currentIndex++)
        {
            // Exclude app which is already installed
            if (AppUtils.isAppInstalled(context, entries.get(currentIndex).bundleId))
            {
                continue;
            }

            if (getCache().isCached(context, entries.get(currentIndex).fileUrl))
            {
                positionOfReadyEntry = currentIndex;
                break;
            }
        }

        // The second scan starts at 0 to cover entries before the old cursor. Example: with 4
        // entries, the cursor at 2 and only entry 0 cached, the first scan finds nothing, so this
        // scan sets currentIndex to 0 and returns 0.
        if (positionOfReadyEntry < 0)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                // Exclude app which is already installed
                if (AppUtils.isAppInstalled(context, entries.get(i).bundleId))
                {
                    continue;
                }

                if (getCache().isCached(context, entries.get(i).fileUrl))
                {
                    currentIndex = i;
                    return i;
                }
            }
        }
        return positionOfReadyEntry;
    }

    public static String getEntryName(int position)
    {
        if (entries == null || position < 0 || position >= entries.size())
        {
            return "";
        }
        return entries.get(position).name;
    }

    public static String getCachedPath(Context context, int position)
    {
        if (entries != null && position >= 0 && position < entries.size())
        {
            String url = entries.get(position).fileUrl;
            if (getCache().isCached(context, url))
            {
                // The cached file is named by the digest of the URL inside the cache directory. An
                // entry that is not cached yet gives null.
                String fname = AppUtils.digest(url);
                return new File(VideoCacheDirs.getCacheDir(context), fname).getPath();
            }
        }
        return null;
    }

    public static void reset()
    {
        // Listeners are dropped as well, so callers must register again after a reset.
        entries = null;
        listeners.clear();
        currentIndex = -1;
    }

    /**
     * A null list leaves the current entries in place. The cursor is not reset here, so
     * prepareNext continues from its old value. The set collapses duplicate URLs, so each video is
     * preloaded once.
     */
    public static void setEntries(Context context, List<VideoAdItem> list)
    {
        if (list == null)
        {
            return;
        }
        entries = new ArrayList<VideoAdItem>();
        Set<String> fileUrls = new HashSet<String>();
        for (VideoAdItem item : list)
        {
            entries.add(item);
            fileUrls.add(item.fileUrl);
        }
        // The preloader gets one relay listener. When it fires, it calls whichever listeners are
        // registered at that moment, including ones added after this call.
        getCache().preload(context, fileUrls, new VideoReadyListener()
        {
            @Override
            public void onReady()
            {
                for (VideoReadyListener listener : listeners)
                {
                    if (listener != null)
                    {
                        listener.onReady();
                    }
                }
            }
        });
    }

    public static void addListener(VideoReadyListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Sends a GET to the entry's trackingImpression URL and ignores both the response and any
     * failure. An empty URL means no request is made.
     */
    public static void sendClickTracking(Context context, int position)
    {
        if (entries == null || position < 0 || position >= entries.size())
        {
            return;
        }
        if (TextUtils.isEmpty(entries.get(position).trackingImpression))
        {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(entries.get(position).trackingImpression).newBuilder();
        // When needUuid is set, the uuid, language and country are added as query parameters.
        if (entries.get(position).needUuid)
        {
            httpBuilder.addQueryParameter("uuid", PrefsManager.getAppPrefs(context).getUuid());
            httpBuilder.addQueryParameter("language", AppInfoHolder.getAppInfo(context).language);
            httpBuilder.addQueryParameter("country", AppInfoHolder.getAppInfo(context).country);
        }
        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // Closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one preloader.
     */
    private static synchronized VideoPreloader getCache()
    {
        if (cache == null)
        {
            cache = new VideoPreloader();
        }
        return cache;
    }

    /**
     * Chooses a destination for the entry. With neither a storeUrl nor a trackingLink, it opens
     * the market page for the bundle. With only a trackingLink, it resolves the link's redirect
     * behind a spinner. With a storeUrl, it opens that URL at once and pings any trackingLink in
     * the background.
     */
    public static void openAd(final Context context, int position)
    {
        if (entries != null && position >= 0 && position < entries.size())
        {
            final String storeUrl = entries.get(position).storeUrl;
            String trackingLink = entries.get(position).trackingLink;
            final String marketUrl = "market://details?id=" + entries.get(position).bundleId;

            if (TextUtils.isEmpty(storeUrl))
            {
                if (TextUtils.isEmpty(trackingLink))
                {
                    AppUtils.openUrl(context, marketUrl);
                    return;
                }
                else
                {
                    // The dialog is kept in the holder so that DialogManager.dismissDialog can
                    // close it from the network callback.
                    ProgressDialogHolder holder = DialogManager.getDialogHolder();

                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");

                    holder.dialog = progressDialog;

                    // A failed show is ignored, so the request still goes out.
                    try
                    {
                        progressDialog.show();
                    }
                    catch (Exception ignored)
                    {
                    }

                    // Redirects are turned off so that the 302 response itself comes back and its
                    // Location header can be read rather than followed.
                    OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
                    final Request request = new Request.Builder()
                            .url(HttpUrl.parse(trackingLink).newBuilder().build())
                            .build();
                    client.newCall(request).enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {
                            // On a network failure, the market page is opened instead.
                            DialogManager.dismissDialog();
                            AppUtils.openUrl(context, marketUrl);
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            String urlFromHttpLocation = marketUrl;
                            // Only a 302 is read. Any other code opens marketUrl, and so does a
                            // 302 without a Location header, through the header default.
                            if (response != null && response.code() == 302)
                            {
                                urlFromHttpLocation = response.header("Location", marketUrl);
                            }
                            response.close();
                            DialogManager.dismissDialog();
                            AppUtils.openUrl(context, urlFromHttpLocation);
                        }
                    });
                }
            }
            else
            {
                if (!TextUtils.isEmpty(trackingLink))
                {
                    // A fire-and-forget tracking request. Unlike the branch without a storeUrl,
                    // this one adds the uuid, language and country when needUuid is set.
                    OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(trackingLink).newBuilder();
                    if (entries.get(position).needUuid)
                    {
                        httpBuilder.addQueryParameter("uuid", PrefsManager.getAppPrefs(context).getUuid());
                        httpBuilder.addQueryParameter("language", AppInfoHolder.getAppInfo(context).language);
                        httpBuilder.addQueryParameter("country", AppInfoHolder.getAppInfo(context).country);
                    }
                    final Request request = new Request.Builder()
                            .url(httpBuilder.build())
                            .build();
                    client.newCall(request).enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            response.close();
                        }
                    });
                }

                // Opened without waiting for the tracking request to finish.
                AppUtils.openUrl(context, storeUrl);
            }
        }
    }
}
