/*
 * Robolectric tests of the game's ad bridge. They reach the ad objects held in static fields of
 * ApiForJs by reflection, call ad network listeners directly, and read which interstitial units
 * were shown from the InterstitialAd log tag. They cover the banner, rewarded video results, the
 * loading, button, game-over and exit interstitials, and preloading.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pool.ball.pool3d.billiards.pool.AppActivity;
import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static InterstitialAd interstitial(String ad) {
        // Each named holder keeps its InterstitialAd in a field called interstitialAdmob, except
        // the loading holder, which uses loadingInterstitialAdmob.
        return (InterstitialAd) Game.get(Game.get(ApiForJs.class, ad),
                ad.equals("loadingInterstitialAd") ? "loadingInterstitialAdmob" : "interstitialAdmob");
    }

    /** The ad network answers that the ad could not load. */
    static void failToLoad(String ad) {
        ((AdListener) Game.get(interstitial(ad), "listener")).onAdFailedToLoad(3);
    }

    static boolean loaded(String ad) {
        // A holder whose ad has not been created yet counts as not loaded.
        return interstitial(ad) != null && interstitial(ad).isLoaded();
    }

    /** The ad units shown so far. */
    static List<String> shown() {
        List<String> units = new ArrayList<>();
        for (String line : Game.messages("InterstitialAd")) {
            if (line.startsWith("show ")) {
                // Dropping the five characters of the show prefix leaves the ad unit id.
                units.add(line.substring(5));
            }
        }
        return units;
    }

    @Test
    public void bannerLoadsOnEachNewScreenAndShowsAndHides() {
        Game.launch();
        // Two launches make two screens, and each is expected to log one banner load.
        AppActivity activity = Game.launch();
        Game.idle();
        assertEquals(2, Collections.frequency(Game.messages("ads"), "banner onAdLoaded"));
        AdView banner = Game.find(activity.getWindow().getDecorView(), AdView.class);

        ApiForJs.showBanner();
        Game.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        ApiForJs.hideBanner();
        Game.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rewardedVideoTellsTheGameWhetherItRewarded() {
        Game.launch();
        RewardedVideoAdListener network = (RewardedVideoAdListener) Game.get(
                Game.get(Game.get(ApiForJs.class, "rewardAd"), "mRewardedVideoAd"), "listener");
        // Right after a load failure no video is reported. Once the main looper runs, a reload is
        // expected to make one available.
        network.onRewardedVideoAdFailedToLoad(3);
        assertFalse(ApiForJs.hasVideo());
        Game.idle();
        assertTrue(ApiForJs.hasVideo());

        ApiForJs.showVideo();
        Game.idle();
        // After showVideo the last game message reports 1. Below, an open followed by a close with
        // no reward is expected to report 0.
        assertEquals("AndroidMobSDK.A2U_OnVideoClose(1)", Game.unity().get(Game.unity().size() - 1));

        network = (RewardedVideoAdListener) Game.get(
                Game.get(Game.get(ApiForJs.class, "rewardAd"), "mRewardedVideoAd"), "listener");
        network.onRewardedVideoAdOpened();
        network.onRewardedVideoAdClosed();
        assertEquals("AndroidMobSDK.A2U_OnVideoClose(0)", Game.unity().get(Game.unity().size() - 1));
    }

    @Test
    public void rewardedVideoIsNotShownWithAdsClosed() {
        Game.launch();
        // adsOpen is a static flag, so the finally restores it for later tests.
        ApiForJs.adsOpen = false;
        try {
            assertFalse(ApiForJs.hasVideo());
            ApiForJs.showVideo();
            Game.idle();
        } finally {
            ApiForJs.adsOpen = true;
        }
        assertFalse(Game.unity().toString().contains("A2U_OnVideoClose"));
    }

    @Test
    public void loadingAdShowsThenTheOtherAdsPreloadEvenWithNothingLoaded() {
        Game.launch();
        failToLoad("buttonInterstitialAd");
        // Even though the button ad failed to load, showing the loading ad is expected to show its
        // own unit and then reload the button ad.
        ApiForJs.showLoadingIntAd();
        Game.idle();
        assertEquals("YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID", shown().get(0));
        assertTrue(loaded("buttonInterstitialAd"));

        failToLoad("buttonInterstitialAd");
        // A second call shows nothing more, so the count stays at one, yet the button ad is still
        // reloaded.
        ApiForJs.showLoadingIntAd();
        Game.idle();
        assertEquals(1, shown().size());
        assertTrue(loaded("buttonInterstitialAd"));
    }

    @Test
    public void loadingAdWithoutAnAdUnitStillLetsTheGameGoOn() {
        boolean[] finished = {false};
        // With an empty ad unit id, the finish callback is expected to run within the call itself.
        AdManager.getInstance().new LoadingAd("").getLoadingInterstitial(Game.launch(), () -> finished[0] = true);
        assertTrue(finished[0]);
    }

    @Test
    @Config(instrumentedPackages = "pool.ball.pool3d.billiards.pool.mobapi")
    public void buttonAdFollowsTheDrawThenTheIntervalOrProbability() {
        Game.launchWithConfig("adinterval", "60", "adprobability", "-1");
        // base is the next whole multiple of 100 seconds after now; for example, now at 1,234,567
        // ms gives base 1,300,000.
        long base = System.currentTimeMillis() / 100000 * 100000 + 100000;
        List<String> button = new ArrayList<>();
        // Each step is an offset in ms and whether a button ad is expected. There is a show at
        // +29, none 5 ms later or at +30029, and a show at +61029, more than 60 seconds after the
        // last one, since probability -1 never fires.
        long[][] steps = {{29, 1}, {34, 0}, {30029, 0}, {61029, 1}};
        for (long[] step : steps) {
            // Because the package is instrumented, its System.currentTimeMillis calls follow this
            // clock.
            SystemClock.setCurrentTimeMillis(base + step[0]);
            ApiForJs.showButtonIntAd();
            Game.idle();
            if (step[1] == 1) {
                button.add("YOUR_BUTTON_INTERSTITIAL_AD_UNIT_ID");
            }
            assertEquals("at +" + step[0], button, shown());
        }
        Context context = (Context) Game.get(ApiForJs.class, "mMainInstance");
        // With probability 100, a show is expected even though only 1000 ms have passed since the
        // last one.
        context.getSharedPreferences("bratelio_online_config", 0).edit().putString("adprobability", "100").commit();
        SystemClock.setCurrentTimeMillis(base + 62029);
        ApiForJs.showButtonIntAd();
        Game.idle();
        assertEquals(3, shown().size());
    }

    @Test
    public void gameOverAdIsShownThenTheButtonAd() {
        // Interval 0 and probability -1: the button ad is expected to follow the game-over ad at
        // once.
        Game.launchWithConfig("adinterval", "0", "adprobability", "-1");
        ApiForJs.showGameOverIntAd();
        Game.idle();

        List<String> expected = new ArrayList<>();
        expected.add("YOUR_GAMEOVER_INTERSTITIAL_AD_UNIT_ID");
        expected.add("YOUR_BUTTON_INTERSTITIAL_AD_UNIT_ID");
        assertEquals(expected, shown());
    }

    @Test
    public void exitAdClosedLetsTheGameExitAndNotLoadedEndsTheApp() {
        AppActivity activity = Game.launch();
        // The first call is expected to show the exit ad and tell the game to exit while the
        // activity stays open. The second call, with no exit ad loaded, is expected to finish the
        // activity.
        ApiForJs.showExitIntAd();
        Game.idle();
        assertTrue(Game.unity().contains("AndroidMobSDK.A2U_DoExitGame()"));
        assertFalse(activity.isFinishing());

        ApiForJs.showExitIntAd();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preloadAllAdLoadsEachMissingAd() {
        Game.launch();
        String[] ads = {"buttonInterstitialAd", "exitInterstitialAd", "gameoverInterstitialAd"};
        for (String ad : ads) {
            // Failing each ad first means only preloadAllAd can make it loaded again.
            failToLoad(ad);
        }
        ApiForJs.preloadAllAd();
        Game.idle();
        for (String ad : ads) {
            assertTrue(ad, loaded(ad));
        }
    }
}
