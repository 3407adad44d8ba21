package com.bratelio.sdk;

import android.content.Context;

/**
 * @hide
 * init must be called to track install and update
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BrateLio {

    /**
     * Initializes Promo Tracker
     *
     * @param context context
     */
    public static void init(Context context) {
        PromoTracker.getInstance().start(context);
    }

    /**
     * Get user uuid
     * The uuid is generated and stored locally on the first call
     *
     * @param context context
     * @return uuid
     */
    public static String getUUID(Context context) {
        return PrefsManager.getAppPrefs(context).getUuid();
    }

    public static String getConfig(Context context, String key, String defaultValue) {
        return PrefsManager.getConfig(context, key, defaultValue);
    }

    // Returns true at most once per process until start resets the shown flag. After the user has
    // clicked rate, it always returns false.
    public static boolean isTimeToShowRate(Context context){
        RateState state = RateStateHolder.getState();
        if(!PrefsManager.getAppPrefs(context).getRateClick().equals("yes")){
            if (!state.shown) {
                state.probability = getConfig(context, "rate_probability", "50");
                int cur = (int)(Math.random() * 100);
                int prob = Integer.parseInt(state.probability);
                // cur is 0..99, and the comparison is <=. So "50" shows on 51 of 100 draws, and
                // 100 or more always shows.
                boolean show = cur <= prob;
                if(show){
                    state.shown = true;
                }
                return show;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    // The click is stored after the store page is opened. From then on isTimeToShowRate always
    // returns false.
    public static void clickRate(Context context){
        AppUtils.openRatePage(context, AppUtils.getRateTarget(context));
        PrefsManager.getAppPrefs(context).setRateClick("yes");
    }
}
