/*
 * Stores the SDK's persistent per-install state as strings in a private shared preferences file: a
 * random UUID, the rate-click flag, the broadcast and Play referrers with their sent markers, and
 * a first-start flag. Flags are kept as the strings "yes" and "no" and compared
 * case-insensitively, so a key that was never written counts as not set.
 */
package com.bratelio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

final class AppPrefs {

    private final SharedPreferences prefs;

    AppPrefs(final Context context) {
        prefs = context.getSharedPreferences("bratelio_preferences", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, but the next read in this process already sees the
     * new value.
     */
    private synchronized void putValue(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    private synchronized String getValue(final String key, final String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public synchronized String getUuid() {
        // The UUID is generated and saved the first time the stored value is missing or empty, so
        // every later call returns the same string.
        String uuid = getValue("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putValue("uuid", uuid);
        }
        return uuid;
    }

    public synchronized void setRateClick(final String click) {
        putValue("rate_click", click);
    }

    public synchronized String getRateClick() {
        return getValue("rate_click", "no");
    }

    public synchronized void setRawReferrer(final String rawReferrer) {
        putValue("raw_referrer", rawReferrer);
    }

    public synchronized String getRawReferrer() {
        return getValue("raw_referrer", "");
    }

    public synchronized void setRawGpReferrer(final String rawReferrer) {
        putValue("raw_gp_referrer", rawReferrer);
    }

    public synchronized boolean isReferrerSent() {
        return getValue("referrer_send", "").equalsIgnoreCase("yes");
    }

    public synchronized void markReferrerSent() {
        putValue("referrer_send", "yes");
    }

    public synchronized String getRawGpReferrer() {
        return getValue("raw_gp_referrer", "");
    }

    public synchronized boolean isGpReferrerSent() {
        return getValue("gp_referrer_send", "").equalsIgnoreCase("yes");
    }

    public synchronized void markGpReferrerSent() {
        putValue("gp_referrer_send", "yes");
    }

    /**
     * Returns true only while the stored flag is missing or "yes", and stores "no" on that call,
     * so later calls return false.
     */
    public synchronized boolean consumeFirstStart() {
        if (getValue("first_start", "yes").equalsIgnoreCase("yes")) {
            putValue("first_start", "no");
            return true;
        }
        return false;
    }

}
