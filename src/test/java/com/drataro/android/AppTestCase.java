/*
 * Base class for the Robolectric tests. It starts BackendStub once per class and resets it before
 * each test, fetches the test's application and grants storage permissions. After each test,
 * reflection nulls the static instance fields of SessionPrefs, RequestManager and
 * NetworkImageHelper, and empties FileProvider's root cache, so the next test builds them again
 * against its own application. Subclasses call logIn to seed a session, and call waitFor or settle
 * to pump the main looper while network and image answers arrive.
 */
package com.drataro.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionPrefs;
import backend.BackendStub;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.NetworkImageHelper;

/**
 * Base of the app's tests: the backend stand-in runs, each test starts with fresh singletons (the
 * app keeps them in static fields, which outlive Robolectric's per-test application), storage
 * permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @BeforeClass
    public static void startBackend() {
        // The stub is started once per test class; prepare resets it before every test method.
        BackendStub.start();
    }

    @Before
    public void prepare() {
        BackendStub.reset();
        app = RuntimeEnvironment.getApplication();
        // Tests that need storage access denied call denyPermissions after this line, overriding
        // the grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The next test's application starts as on a fresh install. */
    @After
    public void forgetSingletons() throws Exception {
        // Each name must match a real static field. If a field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in teardown.
        clearStatic(SessionPrefs.class, "instance");
        clearStatic(RequestManager.class, "instance");
        clearStatic(NetworkImageHelper.class, "instance");
        // FileProvider caches its roots per authority, and each test has a new external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private field of FileProvider, so it is read by reflection and cleared in
        // place; the map object itself stays.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Only static fields can be cleared this way, because field.set(null, null) passes no
     * instance.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores a registered user, as a finished registration does. */
    protected void logIn() {
        SessionPrefs prefs = SessionPrefs.Companion.getInstance(app);
        prefs.setLoggedIn();
        prefs.setUserId("user-test");
    }

    /** Runs the main looper, letting network and image answers arrive, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 150);
    }

    /**
     * Each round checks the condition first, then advances the main looper's clock by 50 ms and
     * sleeps 20 ms of real time so that work on background threads can post its results. The
     * default 150 rounds give up to 7.5 s of looper time and about 3 s of real time. The check
     * after the loop catches a result posted during the last round. A timeout returns false rather
     * than throwing, so callers wrap the call in assertTrue.
     */
    private static boolean waitFor(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for a while, for answers that should not change anything. */
    protected static void settle() {
        // The condition never holds, so all 20 rounds always run: 1 s of looper time and about 0.4
        // s of real time. The result is ignored.
        waitFor(() -> false, 20);
    }
}
