package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's reward item (see MobileAds): the app reads nothing from it.
 */
public interface RewardItem {
}
