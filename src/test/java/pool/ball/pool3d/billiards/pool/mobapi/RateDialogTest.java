/*
 * Robolectric tests of the rate prompt that appears on a back press in the home screen. A
 * rate_probability of 100 makes the prompt show and -1 keeps it away. Declining, or getting no
 * prompt, finishes the activity, while accepting starts the store page and keeps it running. The
 * title follows the device locale, with English as the fallback.
 */
package pool.ball.pool3d.billiards.pool.mobapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pool.ball.pool3d.billiards.pool.AppActivity;
import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    static AlertDialog pressBackInHome() {
        // Clearing the recorded dialogs first makes getLatestDialog return null when this press
        // shows no dialog, instead of a dialog left over from an earlier press.
        ShadowDialog.reset();
        ApiForJs.pressBackInHome();
        Game.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void duePromptShowsInTheDeviceLanguageAndDeclineEndsTheApp() {
        AppActivity activity = Game.launchWithConfig("rate_probability", "100");
        AlertDialog dialog = pressBackInHome();

        assertEquals("给我们评分", shadowOf(dialog).getTitle().toString());
        assertEquals("下次吧", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptOpensTheStorePageKeepsTheAppAndIsNotDueAgain() {
        AppActivity activity = Game.launchWithConfig("rate_probability", "100");
        AlertDialog dialog = pressBackInHome();
        assertEquals("Rate Us", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=pool.ball.pool3d.billiards.pool", store.getDataString());
        assertFalse(activity.isFinishing());

        // Accepting makes the prompt no longer due, even though rate_probability is still 100, so
        // the next back press shows nothing and finishes the activity.
        assertNull(pressBackInHome());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptNotDueEndsTheAppWithoutAPrompt() {
        AppActivity activity = Game.launchWithConfig("rate_probability", "-1");

        assertNull(pressBackInHome());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textsFallBackByCountryAndToEnglish() {
        AppActivity activity = Game.launch();
        // Traditional Chinese has its own text, but Italian has none, so the English title is
        // expected for it.
        String[][] cases = {{"zh-rTW", "給我們評分"}, {"it-rIT", "Rate Us"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The dialog is shown directly, so no rate_probability config is needed; dialogs are
            // not dismissed between cases, and getLatestAlertDialog returns the newest one.
            RateDialog.showClickRate(activity, null);
            // The qualifier is passed as the assertion message, so a failure names the locale that
            // failed.
            assertEquals(c[0], c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }
}
