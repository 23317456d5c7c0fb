/*
 * Sets up each test's Android side and gives tests the player's actions. The private constructor
 * first wipes the SDK's static state. It then gives the shadow application a bound advertising id
 * service, starts the Facebook init provider and builds MainActivity through its lifecycle. open()
 * spins the main looper until the SDK reports it has started, then takes away the default
 * uncaught-exception handler. click, find and type work on the current view tree, and find sees
 * only visible views, newest child first. waitFor is the loop every test uses to let background
 * work and posted main-thread tasks finish.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.unity3d.player.UnityPlayer;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.EventReporter;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.core.CrashHandler;
import com.sylavik.games.sdk.core.LocalDataStore;
import com.sylavik.games.sdk.core.LoginHelper;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.PayManager;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a test: the device's advertising id service, MainActivity built as Android
 * builds it, and the main looper run while the SDK works. Robolectric keeps static fields from
 * test to test, so the SDK's singletons start empty each time.
 */
public class GameHost {
    /**
     * Kept so a test can drive the activity's later lifecycle, such as pause, stop and destroy at
     * the end of a run.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * The crash handler the SDK installed; a test of a crash puts it back.
     */
    public Thread.UncaughtExceptionHandler crashHandler;

    /**
     * Passed to the GameServer that tests start, and used by LoginTest to recompute the signature
     * of the login message.
     */
    public static final String SECRET = "example-game-secret";
    public static final int PORT = 18080;

    private GameHost() {
        // Messages left from an earlier test would make the waitFor checks on sentMessages pass at
        // once.
        UnityPlayer.sentMessages.clear();
        RequestThrottle.reset();
        // Only non-final statics are cleared: booleans become false, ints become 0 and every other
        // type becomes null. So LoginHelper.sdkStarted is false until this test's init sets it.
        for (Class<?> type : new Class<?>[]{LoginHelper.class, LoginManager.class, PayManager.class,
                AnalyticsManager.class, EventReporter.class, LocalDataStore.class, CrashHandler.class,
                SdkHolder.class, ApiUrls.class}) {
            clearStatics(type);
        }
        // Registering a binder for this package and action lets a bindService with this intent
        // connect to AdvertisingIdService; InitTest declares the action unbindable to see init go
        // on without it.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
                new AdvertisingIdService().onBind(intent));
        // Android starts the manifest's providers with the app; Robolectric leaves that to the host
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixlatia.fzrft.FacebookInitProvider");
        // setup runs create, start, postCreate, resume and visible, so MainActivity begins the
        // SDK's init here; the statics must already be cleared by then.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Opens the game and waits until the SDK has started.
     */
    public static GameHost open() {
        GameHost host = new GameHost();
        // Returns only once sdkStarted is true, or fails with timed out after waitFor's 15
        // seconds.
        host.waitFor(() -> LoginHelper.sdkStarted);
        // the crash handler would end the test JVM on a stray background error
        host.crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        return host;
    }

    /**
     * The player has agreed to the privacy agreement before.
     */
    public GameHost agreed() {
        // Uses the same preferences file and key that the tests expect the SDK to check for the
        // agreement; commit writes before the next call. Returns this for chaining, as in
        // open().agreed().
        activity.getSharedPreferences("ujoy.game.cache-v1.0", 0).edit().putInt("key_login_privacy", 1).commit();
        return this;
    }

    /**
     * DoLogin, and wait for the game's login message.
     */
    public void login() {
        activity.DoLogin();
        // Passes as soon as any Unity message exists; callers that need the message read
        // sentMessages themselves, and this does not clear it.
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
    }

    /**
     * Clicks the visible view with this id that was added last, as a player's tap: a player's taps
     * are further apart than the SDK's double-tap guard.
     */
    public void click(int id) {
        click(activity, id);
    }

    /**
     * The same tap on a screen of another activity.
     */
    public static void click(Activity screen, int id) {
        // Reset before every tap so taps closer together than the SDK's guard still reach their
        // listener.
        RequestThrottle.reset();
        View view = find(screen, id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        // Runs the tasks the click posted to the main looper, so a new screen is in the view tree
        // when click returns; work on other threads still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T find(int id) {
        return find(activity, id);
    }

    public static <T extends View> T find(Activity screen, int id) {
        return find(screen.getWindow().getDecorView(), id);
    }

    /**
     * Searches depth-first from the last child to the first, so among several matches the one
     * added last wins, and a group is compared itself only after its children. A view that is not
     * VISIBLE hides its whole subtree. The cast is unchecked, so asking for the wrong view type
     * fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        // A GONE layer with a matching id gives null here although the view exists, which is how
        // tests check that a screen has closed.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? (T) view : null;
    }

    /**
     * Throws ClassCastException if the view is not an EditText and NullPointerException if no
     * visible view has this id; unlike click, it does not run the looper.
     */
    public void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    public static boolean logged(String tag, String text) {
        // True if any line logged under the tag so far contains the text, so a line from earlier
        // in the same test still counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Polls the condition on the test thread, idling the main looper between checks so that posted
     * callbacks run, and fails with timed out after 15 seconds. A last idle runs whatever the
     * final step posted.
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads, such as network calls to GameServer,
                // time to make progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the class's own declared fields are touched; statics of superclasses or nested classes
     * keep their values.
     */
    private static void clearStatics(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            try {
                field.setAccessible(true);
                Class<?> t = field.getType();
                // Only boolean and int get a typed zero; every other field type, objects included,
                // is set to null.
                field.set(null, t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }
}
