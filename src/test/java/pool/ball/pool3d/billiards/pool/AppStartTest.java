/*
 * Checks that launching tells the game, through the UnityPlayer log tag, that the loading
 * interstitial finished, and leaves the banner hidden.
 */
package pool.ball.pool3d.billiards.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchTellsTheGameTheLoadingAdFinishedAndHidesTheBanner() {
        AppActivity activity = Game.launch();

        assertTrue(Game.unity().contains("AndroidMobSDK.A2U_OnLoadingIntAdFinished()"));
        // The first AdView anywhere in the window's view tree, searched depth first.
        AdView banner = Game.find(activity.getWindow().getDecorView(), AdView.class);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
