/*
 * Robolectric tests of ApiForJs, the static bridge the game calls. They cover the permissions
 * asked at start, lifecycle calls reaching analytics and the rewarded ad, the back key and exit,
 * gift video placement, the display height, sharing, the clipboard, vibration, the user id and
 * country, and level events. Results are read from Robolectric shadows, from the views, and from
 * log messages by tag.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sdk.BrateLio;
import com.bratelio.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import pool.ball.pool3d.billiards.pool.AppActivity;
import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void startRequestsTheMissingPermissions() {
        AppActivity activity = Game.launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void resumeAndPauseReachTheAnalyticsAndTheRewardedAd() {
        ActivityController<AppActivity> controller = Game.start();
        controller.pause();

        // The first analytics message is skipped; the next two are expected to be the resume and
        // then the pause.
        assertEquals(Arrays.asList("onResume", "onPause"), Game.messages("UMGameAgent").subList(1, 3));
        assertEquals(Arrays.asList("resume", "pause"), Game.messages("RewardedVideoAd"));
    }

    @Test
    public void backKeyAsksTheGameForItsExitPanel() {
        AppActivity activity = Game.launch();
        // Calling onKeyDown directly runs only the activity's own handler, with no dispatch
        // through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(Game.unity().contains("AndroidMobSDK.A2U_ShowExitPanel()"));
    }

    @Test
    public void doExitGameEndsTheApp() {
        AppActivity activity = Game.launch();
        ApiForJs.doExitGame();
        Game.idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-xhdpi")
    public void giftVideoIsScaledFromTheReferenceSizeAndShownAndHiddenByType() {
        AppActivity activity = Game.launch();
        // The screen is 1920 by 1080 pixels at xhdpi, 1.5 times the 1280 by 720 reference, so 100,
        // 50 and 80 are expected as a left margin of 150, a top margin of 75 and a size of 120.
        // Both types use the same view.
        ApiForJs.createVideoGiftAd(1, 1280, 720, 100, 50, 80);
        ApiForJs.createVideoGiftAd(0, 1280, 720, 100, 50, 80);
        Game.idle();

        View video = activity.findViewById(R.id.video_ad_View);
        View root = (View) video.getParent();
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        assertEquals(150, place.leftMargin);
        assertEquals(75, place.topMargin);
        assertEquals(120, video.getLayoutParams().width);
        assertEquals(120, video.getLayoutParams().height);
        Game.await(() -> root.getVisibility() == View.VISIBLE);

        // Hiding type 1 leaves the view shown while type 0 still wants it. Hiding type 0 as well
        // hides it, and showing type 0 brings it back.
        ApiForJs.hideVideoGiftAd(1);
        Game.idle();
        assertEquals(View.VISIBLE, root.getVisibility());
        ApiForJs.hideVideoGiftAd(0);
        Game.idle();
        assertEquals(View.GONE, root.getVisibility());
        ApiForJs.showVideoGiftAd(0);
        Game.idle();
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void getDpiIsTheDisplaysFullHeight() {
        AppActivity activity = Game.launch();

        // 360 by 640 dp at xhdpi is 720 by 1280 pixels, and the result is expected to be the 1280
        // pixel height.
        assertEquals(1280, ApiForJs.getDpi(activity));
    }

    @Test
    public void shareOpensAChooserWithTheSubjectAndUrlThenText() {
        AppActivity activity = Game.launch();
        ApiForJs.shareToFriends("Pool", "Play with me", "https://example.com/pool");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Pool", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the url, a space and a newline, then the message.
        assertEquals("https://example.com/pool \nPlay with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        AppActivity activity = Game.launch();
        ApiForJs.copyToClipboard("room 42");
        Game.idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() {
        AppActivity activity = Game.launch();
        ApiForJs.vibrate(200);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void uidIsTheSdksStableUuidAndCountyTheLocalesCountry() {
        AppActivity activity = Game.launch();
        // The fr-rCA qualifier sets the locale's country to CA.
        String uid = ApiForJs.getUid();

        assertEquals(BrateLio.getUUID(activity), uid);
        // The id stays the same after a new process, as expected of the UUID kept in the
        // preferences.
        Game.newProcess();
        assertEquals(uid, ApiForJs.getUid());
        assertEquals("CA", ApiForJs.getCounty());
    }

    @Test
    public void levelEventsReachTheAnalyticsWithTheLevel() {
        Game.launch();
        ApiForJs.startLevel("3");
        ApiForJs.finishLevel("3");
        ApiForJs.failLevel("4");

        // containsAll ignores the order and any other messages under the tag.
        assertTrue(Game.messages("UMGameAgent").containsAll(Arrays.asList("startLevel 3", "finishLevel 3", "failLevel 4")));
    }
}
