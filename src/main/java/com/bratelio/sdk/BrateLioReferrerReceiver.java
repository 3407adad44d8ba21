package com.bratelio.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * @hide
 * Stores the referrer received with the broadcast and reports it
 */
@SuppressWarnings("unused")
public class BrateLioReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or empty referrer is stored as "self". The stored value is then never empty,
        // so sendInstallReferrer goes on to send it.
        String in_referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(in_referrer)) {
            in_referrer = "self";
        }
        PrefsManager.getAppPrefs(context).setRawReferrer(in_referrer);
        InstallTracker.sendInstallReferrer(context);
    }
}
