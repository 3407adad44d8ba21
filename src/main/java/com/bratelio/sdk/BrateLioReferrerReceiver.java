/*
 * Handles a broadcast carrying a "referrer" extra: it saves the value, using "self" when the extra
 * is empty or absent, then tries to report it to the install endpoint.
 */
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
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            // A non-empty value is required, because sendInstallReferrer posts nothing when the
            // stored referrer is empty.
            referrer = "self";
        }
        PrefsManager.getAppPrefs(context).setRawReferrer(referrer);
        InstallTracker.sendInstallReferrer(context);
    }
}
