/*
 * Wraps AdMob ads behind one lazily created AdManager, whose nested helpers handle a loading
 * interstitial, a banner, a rewarded video, a throttled interstitial and an exit interstitial.
 * Each helper keeps its own ad object and context, starts a request through its load path, and
 * reports results through one of the three listener interfaces at the end. LoadingAd, IntersAd and
 * ExitAd write the close time into the shared showTime, which isTimeToShow compares with config
 * values to decide whether IntersAd may show. A helper needs a context from
 * getLoadingInterstitial, init or show before it loads, and the non-static nested classes must be
 * created through an AdManager instance.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bratelio.sdk.BrateLio;

public class AdManager {

    /**
     * Created on first getInstance call; the nested helpers all read and write this one instance's
     * showTime.
     */
    private static AdManager adManager = null;

    /**
     * Synchronized so that two threads making the first call together still end up with a single
     * instance.
     */
    public static synchronized AdManager getInstance() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    // Interstitial throttling: last show time (seconds), default interval and show probability
    private long showTime = 0;
    private String intervalTime = "60";
    private String probability = "35";

    /**
     * Resets the interval clock to 0, so the next isTimeToShow passes on the interval alone,
     * because current epoch seconds minus 0 is far above 60.
     */
    private void initAdManager() {
        this.showTime = 0;
    }

    private boolean isTimeToShow(Context context, boolean forceShow) {
        // Seconds, the same unit updateShowTime stores, so the difference compares directly with
        // the interval value.
        long currentTime = System.currentTimeMillis() / 1000;
        // Math.random is in [0, 1), so after scaling and truncating the roll is 0..99.
        int roll = (int) (Math.random() * 100);
        // forceShow forces a show. Otherwise either the interval since the last close has passed,
        // or a 0–99 roll is at or under the probability: with "35", the values 0..35 pass, 36 of
        // 100.
        // Both config values go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException.
        return (forceShow || (currentTime - this.showTime) >= Integer.parseInt(BrateLio.getConfig(context, "adinterval", this.intervalTime)) || roll <= Integer.parseInt(BrateLio.getConfig(context, "adprobability", this.probability)));

    }

    /**
     * Runs on close, not on show, so the interval counts from when the user dismissed the ad.
     * Example: closed at 1000 s and now 1045 s with interval 60 gives 45 < 60, leaving only the
     * probability roll.
     */
    private void updateShowTime() {
        this.showTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Requests one interstitial when getLoadingInterstitial is called, reports via
     * LoadingListener.onFinish once the outcome is known, and shows it later through
     * showLoadingInterstitial.
     */
    class LoadingAd {
        private String LOADING_AD_ADMOB_ID = "";
        private InterstitialAd loadingInterstitialAdmob = null;

        private LoadingListener loadingListener = null;
        private InterstitialAdListener adShowListener = null;

        private Context context = null;

        /**
         * Set on the first successful load so that repeated checks do not send onFinish twice for
         * the same request.
         */
        private boolean isLoaded = false;

        public LoadingAd(String LOADING_AD_ADMOB_ID) {
            this.LOADING_AD_ADMOB_ID = LOADING_AD_ADMOB_ID;
        }

        // Callback
        private synchronized void onLoadingAdLoaded() {
            if (isLoaded) {
                return;
            }
            isLoaded = true;
            if (loadingListener != null) {
                loadingListener.onFinish();
            }
        }

        /**
         * Does not touch isLoaded, so the failure path sends onFinish every time it is reached.
         */
        private void onLoadingAdFailedToLoad() {
            if (loadingListener != null) {
                loadingListener.onFinish();
            }
        }

        /**
         * A null ad means no ID or a failed load, so it finishes; a loaded ad goes to the success
         * path; an ad still loading does nothing and waits for a listener callback to call back
         * in.
         */
        private synchronized void checkLoading() {
            if (loadingInterstitialAdmob == null) {
                onLoadingAdFailedToLoad();
                return;
            }

            if (loadingInterstitialAdmob.isLoaded()) {
                onLoadingAdLoaded();
            }
        }

        /**
         * Updates the shared close time, so a loading ad also pushes back the next throttled
         * interstitial.
         */
        private void loadingAdClosed() {
            updateShowTime();
            if (adShowListener != null) {
                // onAdClosed is sent before onAdFinish. LoadingAd and IntersAd send onAdFinish;
                // ExitAd never calls it.
                adShowListener.onAdClosed();
                adShowListener.onAdFinish();
            }
        }

        private void loadingAdNotShowed() {
            if (adShowListener != null) {
                adShowListener.onAdNotShowed();
                adShowListener.onAdFinish();
            }
        }

        // AdMob
        private void loadAdmob() {
            // Dropped first so a previous ad is never reused; with an empty ID, checkLoading then
            // sees null and calls onFinish right away, inside getLoadingInterstitial.
            loadingInterstitialAdmob = null;
            if (TextUtils.isEmpty(LOADING_AD_ADMOB_ID)) {
                checkLoading();
                return;
            }
            loadingInterstitialAdmob = new InterstitialAd(context);
            loadingInterstitialAdmob.setAdUnitId(LOADING_AD_ADMOB_ID);
            loadingInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("ads", "loading admob onAdLoaded");
                    checkLoading();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }


                @Override
                public void onAdClosed() {
                    loadingAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    Log.i("ads", "loading admob failed to load: " + error);
                    // Nulled before checkLoading so it takes the failure branch instead of
                    // waiting.
                    loadingInterstitialAdmob = null;
                    checkLoading();
                }
            });
            loadingInterstitialAdmob.loadAd(new AdRequest.Builder().build());

        }

        // loading ad
        public void getLoadingInterstitial(Context context, LoadingListener loadingListener) {
            // Each new loading request resets the shared interval clock.
            AdManager.getInstance().initAdManager();

            this.context = context;
            this.loadingListener = loadingListener;

            // Cleared so this request can report its own load even if an earlier one already did.
            this.isLoaded = false;

            loadAdmob();

        }

        /**
         * When the ad is missing or not yet loaded, onAdNotShowed and onAdFinish are called
         * synchronously inside this call.
         */
        public void showLoadingInterstitial(InterstitialAdListener adShowListener) {

            this.adShowListener = adShowListener;
            if (loadingInterstitialAdmob != null && loadingInterstitialAdmob.isLoaded()) {
                loadingInterstitialAdmob.show();
            } else {
                loadingAdNotShowed();
            }
        }

    }

    /**
     * getBannerView builds the AdView for the caller to place in a layout, preload requests its
     * content, and hide and show only toggle visibility.
     */
    public class BannerAd {
        private String BANNER_AD_ADMOB_ID = "";
        private AdView bannerViewAdmob = null;
        /**
         * True means a load is needed: it starts true, is set true by a new view or a failed load,
         * and false when a load starts or succeeds.
         */
        private boolean isBannerFailedToLoad = true;

        public BannerAd(String BANNER_AD_ADMOB_ID) {
            this.BANNER_AD_ADMOB_ID = BANNER_AD_ADMOB_ID;
        }

        public void hide() {
            if (bannerViewAdmob != null) {
                bannerViewAdmob.setVisibility(View.GONE);
            }
        }

        public void show() {
            if (bannerViewAdmob != null) {
                bannerViewAdmob.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Needs a view from getBannerView first, since loadBanner calls loadAd on bannerViewAdmob.
         */
        public void preload() {
            if (isBannerFailedToLoad) {
                loadBanner();
            }
        }

        private void loadBanner() {
            // Cleared before the request so repeated preload calls do not restart a load in
            // flight. Only onAdFailedToLoad, to allow a retry, or a new view sets it back.
            isBannerFailedToLoad = false;
            bannerViewAdmob.loadAd(new AdRequest.Builder().build());
        }

        public AdView getBannerView(Context context) {
            // Each call drops the previous view, and the next preload loads the new one. With an
            // empty ID it returns null, and hide and show then do nothing.
            bannerViewAdmob = null;
            if (!TextUtils.isEmpty(BANNER_AD_ADMOB_ID)) {
                isBannerFailedToLoad = true;
                bannerViewAdmob = new AdView(context);
                bannerViewAdmob.setAdUnitId(BANNER_AD_ADMOB_ID);
                bannerViewAdmob.setAdSize(AdSize.BANNER);

                bannerViewAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.i("ads", "banner onAdLoaded");
                        isBannerFailedToLoad = false;
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }


                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.i("ads", "banner failed to load: " + error);
                        isBannerFailedToLoad = true;
                    }
                });
            }
            return bannerViewAdmob;
        }
    }

    /**
     * init sets the context and clears state, preload requests a video, show plays it if ready,
     * and closing reports whether a reward was earned and then loads the next video.
     */
    class RewardAd {

        private String REWARD_AD_ADMOB_ID = "";

        private Context context;

        private RewardedVideoAd mRewardedVideoAd = null;

        private RewardAdListener mRewardAdListener = null;

        /**
         * Set by the SDK load callback and cleared on each new request or failure.
         */
        private boolean isLoaded = false;

        /**
         * Set when the SDK reports a reward, and read on close to choose 1 or 0.
         */
        private boolean isRewarded = false;

        public RewardAd(String ID) {
            this.REWARD_AD_ADMOB_ID = ID;
        }

        public void onResume(Context context) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.resume(context);
            }
        }

        public void onPause(Context context) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.pause(context);
            }
        }

        public void onDestroy(Context context) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(context);
            }
        }

        /**
         * With no ad object it posts preload onto the UI thread, which needs the stored context to
         * be an Activity for the cast, and returns false for now; otherwise it returns the load
         * flag.
         */
        public boolean isLoaded() {
            if (mRewardedVideoAd == null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preload();
                    }
                });
                return false;
            }
            if (mRewardedVideoAd != null && isLoaded) {
                return true;
            }
            return false;
        }

        private void loadAdmob() {

            // An existing object means a load is in flight or done, so repeated preload calls do
            // not stack requests.
            if (null != mRewardedVideoAd) {
                return;
            }

            if (TextUtils.isEmpty(REWARD_AD_ADMOB_ID)) {
                return;
            }
            isLoaded = false;
            isRewarded = false;

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i("ads", "rewarded video loaded");
                    isLoaded = true;
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                // Reports 1 if onRewarded fired before closing and 0 otherwise. Example: the user
                // closes the video early, onRewarded never runs, and the listener gets 0.
                @Override
                public void onRewardedVideoAdClosed() {
                    Log.i("ads", "rewarded video closed");
                    if (mRewardAdListener != null) {
                        mRewardAdListener.onRewarded(isRewarded ? 1 : 0);
                    }
                    // Must be null before preload, because loadAdmob returns early while an object
                    // exists.
                    mRewardedVideoAd = null;

                    preload();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onRewarded(RewardItem reward) {
                    Log.i("ads", "rewarded video rewarded");
                    isRewarded = true;
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int error) {
                    Log.i("ads", "rewarded video failed to load: " + error);
                    // Cleared so the next isLoaded or preload call starts a fresh request.
                    mRewardedVideoAd = null;
                    isLoaded = false;
                    isRewarded = false;
                }
            });
            mRewardedVideoAd.loadAd(REWARD_AD_ADMOB_ID, new AdRequest.Builder().build());
        }

        /**
         * When no video is ready nothing is shown and the listener is not called; the listener is
         * only used later on close.
         */
        public void show(Context context, RewardAdListener mRewardAdListener) {

            this.context = context;
            this.mRewardAdListener = mRewardAdListener;

            // isLoaded() may start a load when none exists and then short-circuits; otherwise the
            // SDK's own loaded state is also checked.
            if (isLoaded() && mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }

        public void preload() {
            loadAdmob();
        }

        /**
         * Must run before preload, since loadAdmob passes this context to the SDK.
         */
        public void init(Context context) {
            this.context = context;
            mRewardAdListener = null;
            mRewardedVideoAd = null;
            isLoaded = false;
            isRewarded = false;

        }
    }

    /**
     * Shows an interstitial only when isTimeToShow allows it or forceShow is set, and after each
     * close requests the next one.
     */
    public class IntersAd {
        private String INTERSTITIAL_AD_ADMOB_ID = "";
        private InterstitialAd interstitialAdmob = null;

        private boolean forceShow = false;

        private Context context;

        private InterstitialAdListener adShowListener;

        public IntersAd(String INTERSTITIAL_AD_ADMOB_ID, boolean forceShow) {
            this.INTERSTITIAL_AD_ADMOB_ID = INTERSTITIAL_AD_ADMOB_ID;
            this.forceShow = forceShow;
        }

        /**
         * Close time is updated before the listener runs, so a listener that shows again sees the
         * new interval.
         */
        private void adClosed() {
            updateShowTime();
            if (adShowListener != null) {
                adShowListener.onAdClosed();
                adShowListener.onAdFinish();
            }
        }

        private void adNotShowed() {
            if (adShowListener != null) {
                adShowListener.onAdNotShowed();
                adShowListener.onAdFinish();
            }
        }

        // Admob
        private void loadAdmob() {
            // An existing object means a request is pending or an ad is ready, so no second
            // request starts.
            if (null != interstitialAdmob) {
                return;
            }

            if (TextUtils.isEmpty(INTERSTITIAL_AD_ADMOB_ID)) {
                return;
            }
            interstitialAdmob = new InterstitialAd(context);
            interstitialAdmob.setAdUnitId(INTERSTITIAL_AD_ADMOB_ID);
            interstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Loading only logs; show checks isLoaded itself at call time.
                    Log.i("ads", "admob onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    Log.i("ads", "admob opened");
                }

                @Override
                public void onAdLeftApplication() {
                }


                @Override
                public void onAdClosed() {
                    // Nulled before preload, since loadAdmob skips when an object exists; the next
                    // ad is requested before the listener is told.
                    interstitialAdmob = null;
                    preload();
                    adClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("ads", "admob failed to load: " + errorCode);
                    // Cleared so the next preload or show retries the request.
                    interstitialAdmob = null;
                }
            });
            interstitialAdmob.loadAd(new AdRequest.Builder().build());
        }

        /**
         * The request preload starts here cannot finish during this call, so an ad is shown only
         * if an earlier load completed; otherwise onAdNotShowed and onAdFinish run synchronously.
         */
        public void show(Context context, InterstitialAdListener adShowListener) {
            this.context = context;
            this.adShowListener = adShowListener;

            boolean isShowed = false;
            preload();
            // forceShow set in the constructor bypasses the interval and probability checks.
            if (isTimeToShow(this.context, this.forceShow)) {
                if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
                    interstitialAdmob.show();
                    isShowed = true;
                }
            }
            if (!isShowed) {
                adNotShowed();
            }
        }

        public void preload() {
            loadAdmob();
        }

        /**
         * Sets the context needed by loadAdmob and forgets any ad and listener.
         */
        public void init(Context context) {
            this.context = context;
            this.adShowListener = null;
            this.interstitialAdmob = null;
        }
    }

    /**
     * Shows an interstitial without throttling, reports only onAdClosed or onAdNotShowed, and does
     * not request a new ad after closing.
     */
    class ExitAd {
        private String EXIT_AD_ADMOB_ID = "";
        private InterstitialAd interstitialAdmob = null;

        private Context context;

        private InterstitialAdListener adShowListener;

        public ExitAd(String EXIT_AD_ADMOB_ID) {
            this.EXIT_AD_ADMOB_ID = EXIT_AD_ADMOB_ID;
        }

        /**
         * Updates the shared close time, so an exit ad also delays the next throttled
         * interstitial.
         */
        private void adClosed() {
            updateShowTime();
            if (adShowListener != null) {
                adShowListener.onAdClosed();
            }
        }

        private void adNotShowed() {
            if (adShowListener != null) {
                adShowListener.onAdNotShowed();
            }
        }

        // Admob
        private void load() {

            if (null != interstitialAdmob) {
                return;
            }

            if (TextUtils.isEmpty(EXIT_AD_ADMOB_ID)) {
                return;
            }
            interstitialAdmob = new InterstitialAd(context);
            interstitialAdmob.setAdUnitId(EXIT_AD_ADMOB_ID);
            interstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("ads", "exit ad onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }


                @Override
                public void onAdClosed() {
                    // The listener runs before the object is cleared, and the next preload then
                    // creates a new ad.
                    adClosed();
                    interstitialAdmob = null;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("ads", "exit ad failed to load: " + errorCode);
                    interstitialAdmob = null;
                }

            });
            interstitialAdmob.loadAd(new AdRequest.Builder().build());

        }

        /**
         * Shows whenever an ad is loaded, with no interval or probability check.
         */
        public void show(Context context, InterstitialAdListener adShowListener) {
            this.context = context;
            this.adShowListener = adShowListener;

            boolean isShowed = false;
            preload();
            if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
                interstitialAdmob.show();
                isShowed = true;
            }
            if (!isShowed) {
                adNotShowed();
            }
        }

        public void preload() {
            load();
        }

        /**
         * Sets the context load needs and forgets any ad and listener.
         */
        public void init(Context context) {
            this.context = context;
            this.adShowListener = null;
            this.interstitialAdmob = null;
        }
    }

    /**
     * Each attempt gets onAdClosed or onAdNotShowed first; LoadingAd and IntersAd follow it with
     * onAdFinish.
     */
    public interface InterstitialAdListener {
        public void onAdFinish();

        public void onAdNotShowed();

        public void onAdClosed();
    }

    /**
     * Receives 1 when a reward was granted before the video closed, else 0.
     */
    public interface RewardAdListener {
        public void onRewarded(int rewarded);
    }

    /**
     * Called when the loading interstitial request ends, whether it loaded, failed or had no ID.
     */
    public interface LoadingListener {
        public void onFinish();
    }
}
