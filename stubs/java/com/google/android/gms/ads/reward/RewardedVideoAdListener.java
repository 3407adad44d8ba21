/*
 * The stub RewardedVideoAd never calls LeftApplication or FailedToLoad.
 */
package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's rewarded video listener (see MobileAds).
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
