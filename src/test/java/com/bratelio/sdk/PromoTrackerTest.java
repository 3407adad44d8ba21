/*
 * Robolectric tests of the promotion startup. After launch, the served videos are expected in the
 * cache under their digest names with no file left open, and the served config values are expected
 * to be readable through getConfig. The UUID is expected to be made once and kept in the
 * preferences across new processes.
 */
package com.bratelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pool.ball.pool3d.billiards.pool.Game;

@RunWith(RobolectricTestRunner.class)
public class PromoTrackerTest {

    static final String VIDEOS = "https://api.promo-sdk.example/videos/";

    static boolean cached(Context context, String name) {
        // Cache files are named by the MD5 hex of the full video url, so this rebuilds the name
        // from the base url, the short name and .mp4.
        return new File(VideoCacheDirs.getCacheDir(context), AppUtils.digest(VIDEOS + name + ".mp4")).exists();
    }

    @Test
    public void startStoresTheServedConfigAndCachesTheServedVideos() throws IOException {
        final Context app = RuntimeEnvironment.getApplication();
        // Removing earlier downloads makes the wait below see only files written by this launch.
        deleteCache(app);
        Game.launch();
        Game.await(() -> cached(app, "bubbles") && cached(app, "snooker") && cached(app, "darts"));
        // An empty list means every download has closed its file handles.
        assertEquals(new ArrayList<String>(), openFiles(VideoCacheDirs.getCacheDir(app)));

        assertEquals("60", BrateLio.getConfig(app, "adinterval", ""));
        assertEquals("35", BrateLio.getConfig(app, "adprobability", ""));
        assertEquals("50", BrateLio.getConfig(app, "rate_probability", ""));
        Log.i("BrateLio", "config from the stand-in: adinterval=" + BrateLio.getConfig(app, "adinterval", "")
                + " adprobability=" + BrateLio.getConfig(app, "adprobability", "")
                + " rate_probability=" + BrateLio.getConfig(app, "rate_probability", ""));
    }

    @Test
    public void uuidIsMadeOnceAndKeptInThePreferences() {
        Context app = RuntimeEnvironment.getApplication();
        Game.newProcess();
        String uuid = BrateLio.getUUID(app);
        Game.newProcess();

        assertEquals(uuid, BrateLio.getUUID(app));
        assertEquals(uuid, app.getSharedPreferences("bratelio_preferences", 0).getString("uuid", null));
        // 36 characters of hex digits and dashes is the length of the standard text form of a
        // UUID.
        assertTrue(uuid.matches("[0-9a-f-]{36}"));
    }

    /** The files in the folder that this process still holds open. */
    static List<String> openFiles(File folder) throws IOException {
        List<String> open = new ArrayList<>();
        // Each entry under /proc/self/fd is a symbolic link to whatever that open descriptor
        // refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                if (target.startsWith(folder.getCanonicalPath())) {
                    open.add(target);
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }

    static void deleteCache(Context context) {
        File[] files = VideoCacheDirs.getCacheDir(context).listFiles();
        // listFiles gives null when the cache folder does not exist yet.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
