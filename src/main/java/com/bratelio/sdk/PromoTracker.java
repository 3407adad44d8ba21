/*
 * Starts an SDK session. It resets the video ad state and the rate prompt flag, posts device and
 * app details to the promote endpoint, then runs install referrer tracking. The promote reply is
 * parsed on OkHttp's background thread: its config pairs are stored in OnlinePrefs and its video
 * entries go to VideoAdManager. Network and parse failures are ignored, which leaves previously
 * stored config in place.
 */
package com.bratelio.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class PromoTracker {

    public static synchronized PromoTracker getInstance() {
        if (instance == null) {
            instance = new PromoTracker();
        }
        return instance;
    }

    public static PromoTracker instance;

    public void start(final Context context) {
        VideoAdManager.reset();
        RateState state = RateStateHolder.getState();
        // Clearing shown lets isTimeToShowRate roll again in this session.
        state.shown = false;

        // The request is queued asynchronously, so install tracking starts without waiting for the
        // promote reply.
        sendPromote(context);
        InstallTracker.trackInstall(context);
    }

    private void sendPromote(final Context context) {
        OkHttpClient client = (new OkHttpClient())
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        FormBody.Builder builder = new FormBody.Builder();

        builder.add("packagename", AppInfoHolder.getAppInfo(context).packageName);
        builder.add("appversion", AppInfoHolder.getAppInfo(context).appVersion);
        builder.add("language", AppInfoHolder.getAppInfo(context).language);
        builder.add("country", AppInfoHolder.getAppInfo(context).country);
        builder.add("sdkversion", "2.0.1");
        builder.add("uuid", PrefsManager.getAppPrefs(context).getUuid());
        builder.add("apilevel", AppInfoHolder.getAppInfo(context).apiLevel);
        // Short, standard-time display name of the device's default time zone.
        builder.add("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

        Request request = new Request.Builder()
                .url("https://api.promo-sdk.example/promote")
                .post(builder.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful()) {
                    try {
                        String str = response.body().string();
                        Gson gson = new Gson();
                        PromoResponse promoResponse = gson.fromJson(str, PromoResponse.class);
                        // Each pair overwrites the stored value for its key, and keys absent from
                        // the reply keep their old values. If the "cnf" list is missing, the loop
                        // throws and the video entries are not updated either.
                        for (ConfigPair pair : promoResponse.config) {
                            PrefsManager.getOnlinePrefs(context).putString(pair.key, pair.value);
                        }
                        VideoAdManager.setEntries(context, promoResponse.videoAds);
                    } catch (Exception ignored) {
                    }
                }
                response.body().close();
            }
        });

    }

}
