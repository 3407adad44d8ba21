/*
 * Test helpers that start the app the way the platform does. newProcess clears the SDK's static
 * holders by reflection, start then creates the init content provider and builds the main
 * activity, and launch returns that activity. Other helpers drain the main looper, poll a
 * condition for up to 20 seconds, read log messages by tag and the server log file, search view
 * trees, and read or write private fields.
 */
package pool.ball.pool3d.billiards.pool;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bratelio.sdk.BrateLio;
import com.bratelio.sdk.BratelioInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and reads what the game and the stand-ins receive. */
public class Game {

    /** The SDK keeps per-process state in statics; a new test is a new process. */
    public static void newProcess() {
        for (String holder : new String[]{"PrefsManager.appPrefs", "PrefsManager.onlinePrefs",
                "AppInfoHolder.instance", "RateStateHolder.state"}) {
            // Each string is a simple class name and a static field, split on the dot. A class
            // that cannot be found fails the test.
            String[] part = holder.split("\\.");
            try {
                set(Class.forName("com.bratelio.sdk." + part[0]), part[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<AppActivity> start() {
        newProcess();
        // The provider is set up before the activity, matching the platform, which creates content
        // providers before any activity.
        Robolectric.setupContentProvider(BratelioInitProvider.class,
                "pool.ball.pool3d.billiards.pool.bratelioinitprovider");
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // the permission request is started as an activity; tests read the ones started later
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    public static AppActivity launch() {
        return start().get();
    }

    /** Starts the app and, once the served config is in, sets the given config pairs. */
    public static AppActivity launchWithConfig(String... pairs) {
        AppActivity activity = launch();
        // An empty adinterval means the served config has not arrived yet, so the pairs are
        // written only after it has.
        await(() -> !BrateLio.getConfig(activity, "adinterval", "").isEmpty());
        SharedPreferences.Editor config = activity.getSharedPreferences("bratelio_online_config", 0).edit();
        // The pairs alternate key then value; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            config.putString(pairs[i], pairs[i + 1]);
        }
        // commit writes synchronously, so the values can be read as soon as this returns.
        config.commit();
        return activity;
    }

    public static List<String> unity() {
        return messages("UnityPlayer");
    }

    public static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is checked before its children, children are searched
        // in index order, and null means no match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for network replies, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) {
        // The loop polls every 50 ms, draining the main looper each round so posted callbacks run.
        // It fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last drain after success lets work posted by the reply finish.
        idle();
    }

    /** Waits until the promotion server stand-in has logged the line. */
    public static void awaitServer(String line) {
        await(() -> serverLog().contains(line));
    }

    public static String serverLog() {
        try {
            // The path is relative to the working directory of the test run, and any read failure
            // fails the test.
            return new String(Files.readAllBytes(Paths.get("stubs/promo-server/run/server.log")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of an object, or a static one of a class. */
    public static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        // The search walks up through superclasses so inherited private fields are found. For a
        // Class target it starts at that class itself.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new AssertionError("no field " + name);
    }
}
