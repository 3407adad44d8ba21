/*
 * Robolectric tests of install-referrer reporting. A referrer comes either from the
 * install-referrer broadcast or from the Play referrer service bound in the test. Each test
 * expects the raw referrer in the app preferences and a matching line in the server log, and it
 * expects the sent flag to be set only after the server records the install. A refused send is
 * expected to stay unsent until a later start sends it again.
 */
package com.bratelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackerTest {

    final Application app = RuntimeEnvironment.getApplication();

    AppPrefs prefs() {
        return PrefsManager.getAppPrefs(app);
    }

    void broadcast(String referrer) {
        // The referrer extra is added only when one is given, so passing null tests a broadcast
        // with no referrer.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        app.sendBroadcast(intent);
        // Draining the main looper makes sure the receiver has run before the test asserts.
        Game.idle();
    }

    @Test
    public void broadcastReferrerIsStoredPostedAndMarkedSent() {
        Game.launch();
        broadcast("utm_source=friends");

        assertEquals("utm_source=friends", prefs().getRawReferrer());
        // The post runs off the main thread, so the sent flag is polled rather than checked at
        // once.
        Game.await(() -> prefs().isReferrerSent());
        assertTrue(Game.serverLog().contains("install recorded referrer=utm_source=friends type=broadcast uuid=" + prefs().getUuid()));
    }

    @Test
    public void emptyReferrerIsSentAsSelf() {
        Game.launch();
        // With no referrer extra, the server is expected to get the literal value self.
        broadcast(null);

        Game.awaitServer("install recorded referrer=self type=broadcast uuid=" + prefs().getUuid());
    }

    @Test
    public void replyCodeNot200LeavesItUnsentAndALaterStartSendsItAgain() throws Exception {
        Game.launch();
        // The test expects a blank package name in the shared app info to make the server refuse
        // the post, which it logs as install refused.
        AppInfoHolder.getAppInfo(app).packageName = "";
        broadcast("utm_source=retry");
        Game.awaitServer("install refused referrer=utm_source=retry type=broadcast uuid=" + prefs().getUuid());
        // This gives a late sent flag time to appear before the test asserts that it stays false.
        Thread.sleep(500);
        assertFalse(prefs().isReferrerSent());

        // start clears the app info holder, so the package name comes back. The stored referrer
        // that was not sent is expected to be posted again.
        Game.start();
        Game.await(() -> prefs().isReferrerSent());
        assertTrue(Game.serverLog().contains("install recorded referrer=utm_source=retry type=broadcast uuid=" + prefs().getUuid()));
    }

    @Test
    public void playReferrerIsStoredAndPostedWithTypeGp() {
        // This registers a store package that exposes the referrer service. Binding that component
        // then returns a stub whose c method answers with the referrer bundle.
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        vending.applicationInfo = new ApplicationInfo();
        vending.applicationInfo.packageName = vending.packageName;
        ServiceInfo service = new ServiceInfo();
        service.packageName = vending.packageName;
        service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        service.applicationInfo = vending.applicationInfo;
        vending.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(service.packageName, service.name),
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle in) {
                        Bundle out = new Bundle();
                        out.putString("install_referrer", "utm_source=play");
                        return out;
                    }
                });

        Game.launch();
        // Play referrers keep their own stored value and sent flag and are posted with type gp.
        Game.await(() -> prefs().isGpReferrerSent());
        assertEquals("utm_source=play", prefs().getRawGpReferrer());
        assertTrue(Game.serverLog().contains("install recorded referrer=utm_source=play type=gp uuid=" + prefs().getUuid()));
    }
}
