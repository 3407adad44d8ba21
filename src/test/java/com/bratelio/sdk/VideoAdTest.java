/*
 * Robolectric tests of the video ad view. Once the served entries are cached, a VideoAd is
 * expected to play the first entry whose package is not installed and to post its impression. On a
 * click, it is expected to open a redirect's target, a store url plus a tracking post, or the
 * market page, depending on the links that entry has. One test checks that a listener added during
 * a notification does not stop the other listeners from being notified.
 */
package com.bratelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    Activity activity;
    View view;

    /** Starts the app with the given promoted apps installed, once the videos are cached, and shows a VideoAd. */
    void show(String... installed) {
        activity = Game.launch();
        Game.await(() -> PromoTrackerTest.cached(activity, "bubbles") && PromoTrackerTest.cached(activity, "snooker")
                && PromoTrackerTest.cached(activity, "darts") && !VideoAdManager.getEntryName(2).isEmpty());
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            // Promoted packages are named com.example.promo plus the short name, so the set
            // installed here decides which entry is played.
            info.packageName = "com.example.promo." + name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        VideoAd ad = new VideoAd(activity);
        ad.appendTo(container, new FrameLayout.LayoutParams(100, 100));
        // show works through the main looper, which idle drains before the first child is taken as
        // the ad view.
        ad.show();
        Game.idle();
        view = container.getChildAt(0);
    }

    String opened() {
        ShadowActivity shadow = shadowOf(activity);
        // The click may start its activity only after a network reply, so this polls for it.
        Game.await(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showPlaysTheFirstEntryNotInstalledAndSendsItsImpression() {
        show("bubbles");

        VideoView video = view.findViewById(R.id.video_ad_View);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(video.isPlaying());
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + AppUtils.digest(PromoTrackerTest.VIDEOS + "snooker.mp4")));
        assertEquals("Snooker Pro", ((TextView) view.findViewById(R.id.video_ad_name)).getText().toString());
        Game.awaitServer("impression snooker {country=US, language=en, uuid="
                + BrateLio.getUUID(activity) + "}");
    }

    @Test
    public void aListenerAddedWhileADownloadNotifiesLeavesTheOthersNotified() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PromoTrackerTest.deleteCache(app);
        // Clearing the manager and the cache makes the single entry set below trigger a fresh
        // download.
        VideoAdManager.reset();
        CountDownLatch notifying = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        CountDownLatch other = new CountDownLatch(1);
        // The first listener blocks inside its callback until the test has added a third listener.
        VideoAdManager.addListener(() -> {
            notifying.countDown();
            try {
                added.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        VideoAdManager.addListener(other::countDown);
        VideoAdItem item = new VideoAdItem();
        item.fileUrl = PromoTrackerTest.VIDEOS + "bubbles.mp4";
        // Setting one entry with an uncached url starts a download, and its completion notifies
        // the listeners.
        VideoAdManager.setEntries(app, Collections.singletonList(item));

        assertTrue(notifying.await(20, TimeUnit.SECONDS));
        // This listener is added while the first one is still inside its callback.
        VideoAdManager.addListener(() -> { });
        added.countDown();
        assertTrue(other.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void clickOnATrackingLinkOnlyEntryOpensTheRedirectsLocation() {
        show();
        // With nothing installed, the first entry, bubbles, is chosen. Its tracking link is
        // expected to redirect to a market url that carries an encoded referrer, and that url is
        // opened.
        view.performClick();

        assertEquals("market://details?id=com.example.promo.bubbles&referrer=utm_source%3Dpromo", opened());
    }

    @Test
    public void clickOnAStoreUrlEntryOpensThatUrlAndSendsTheTrackingLink() {
        // With bubbles installed, snooker is chosen; its store url is opened and its tracking link
        // is posted.
        show("bubbles");
        view.performClick();

        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.snooker", opened());
        Game.awaitServer("track {app=com.example.promo.snooker, country=US, language=en, uuid="
                + BrateLio.getUUID(activity) + "}");
    }

    @Test
    public void clickOnAnEntryWithoutLinksOpensItsMarketPage() {
        // With both installed, darts is chosen. It has no links, so its market page is opened.
        show("bubbles", "snooker");
        view.performClick();

        assertEquals("market://details?id=com.example.promo.darts", opened());
    }
}
