/*
 * Reports how the app was installed to the install endpoint, using two sources: the referrer
 * stored by the broadcast receiver, and the referrer read from the Play install referrer service,
 * which is posted with type "gp". Each report is sent only while its raw value is non-empty and
 * its sent flag is unset. The flag is set only after the server answers with code 200, so failed
 * attempts are retried on later starts. Requests run asynchronously through OkHttp, and failures
 * are ignored silently.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class InstallTracker {

    public static void trackInstall(Context context) {
        // On the first start consumeFirstStart returns true and the stored referrer is not sent
        // here. On every later start, any pending referrer is retried.
        if (!PrefsManager.getAppPrefs(context).consumeFirstStart()) {
            sendInstallReferrer(context);
        }
        // The Play referrer is checked on every start, including the first.
        checkGpReferrer(context);
    }

    /**
     * Posts the stored broadcast referrer with app and device details. It is called at startup and
     * also by the broadcast receiver right after it stores the value.
     */
    public static void sendInstallReferrer(final Context context) {
        if (!TextUtils.isEmpty(PrefsManager.getAppPrefs(context).getRawReferrer())) {
            if (!PrefsManager.getAppPrefs(context).isReferrerSent()) {
                // A new client is built for each call, with a 60-second connect timeout.
                OkHttpClient client = (new OkHttpClient())
                        .newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .build();

                FormBody.Builder builder = new FormBody.Builder();

                builder.add("packagename", AppInfoHolder.getAppInfo(context).packageName);
                builder.add("language", AppInfoHolder.getAppInfo(context).language);
                builder.add("country", AppInfoHolder.getAppInfo(context).country);
                builder.add("uuid", PrefsManager.getAppPrefs(context).getUuid());
                builder.add("referrer", PrefsManager.getAppPrefs(context).getRawReferrer());

                Request request = new Request.Builder()
                        .url("https://api.promo-sdk.example/install")
                        .post(builder.build())
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The referrer is marked as sent only when the HTTP call succeeds and its
                        // JSON body has code 200. Any other reply, or a body Gson cannot parse,
                        // leaves it pending for the next attempt.
                        if (response != null && response.isSuccessful()) {
                            try {
                                String str = response.body().string();
                                Gson gson = new Gson();
                                StatusResponse resp = gson.fromJson(str, StatusResponse.class);
                                if (resp.statusCode == 200) {
                                    PrefsManager.getAppPrefs(context).markReferrerSent();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        response.close();
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as sendInstallReferrer but posts the Play referrer, tagged with type
     * "gp".
     */
    static void sendGpReferrer(final Context context) {
        if (!TextUtils.isEmpty(PrefsManager.getAppPrefs(context).getRawGpReferrer())) {
            if (!PrefsManager.getAppPrefs(context).isGpReferrerSent()) {
                OkHttpClient client = (new OkHttpClient())
                        .newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .build();

                FormBody.Builder builder = new FormBody.Builder();

                builder.add("packagename", AppInfoHolder.getAppInfo(context).packageName);
                builder.add("language", AppInfoHolder.getAppInfo(context).language);
                builder.add("country", AppInfoHolder.getAppInfo(context).country);
                builder.add("uuid", PrefsManager.getAppPrefs(context).getUuid());
                builder.add("referrer", PrefsManager.getAppPrefs(context).getRawGpReferrer());
                builder.add("type", "gp");

                Request request = new Request.Builder()
                        .url("https://api.promo-sdk.example/install")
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
                                StatusResponse resp = gson.fromJson(str, StatusResponse.class);
                                // Success sets a separate flag, so the two referrers are tracked
                                // independently.
                                if (resp.statusCode == 200) {
                                    PrefsManager.getAppPrefs(context).markGpReferrerSent();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        response.close();
                    }
                });
            }
        }
    }

    /**
     * If no Play referrer is stored yet, queries the install referrer service, then stores and
     * sends the result. Otherwise it only resends a stored value whose report has not yet
     * succeeded.
     */
    private static void checkGpReferrer(final Context context) {
        if (TextUtils.isEmpty(PrefsManager.getAppPrefs(context).getRawGpReferrer())) {
            // the install referrer service needs a recent Play Store
            if (getVendingVersionCode(context) >= 80837300) {
                // The listener receives the setup result asynchronously. The client is held in a
                // final local so the callback can read from it and close it.
                final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(context).build();
                installReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                                    String referrer = response.getInstallReferrer();
                                    // An empty referrer is stored as "self" so the value is
                                    // non-empty, which sends later starts down the resend branch
                                    // instead of querying again.
                                    if (TextUtils.isEmpty(referrer)) {
                                        referrer = "self";
                                    }
                                    PrefsManager.getAppPrefs(context).setRawGpReferrer(referrer);
                                    sendGpReferrer(context);
                                } catch (Exception ignored) {
                                }
                                break;
                            // When the service is unsupported or unavailable nothing is stored, so
                            // the next start queries it again.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                break;
                            default:
                        }
                        // The connection is closed after any setup result, because the referrer is
                        // read only once.
                        installReferrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            }
        } else if (!PrefsManager.getAppPrefs(context).isGpReferrerSent()) {
            sendGpReferrer(context);
        }
    }

    /**
     * Returns the Play Store package's versionCode, or -1 when the package is not installed or
     * cannot be read.
     */
    private static int getVendingVersionCode(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
            return pInfo.versionCode;
        } catch (Exception ignored) {
        }
        return -1;
    }

}
