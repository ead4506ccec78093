/*
 * Covers LauncherActivity. A first launch loads the launcher image, creates the notification
 * channel, registers once with BackendStub, stores the login and user id and opens HomeActivity. A
 * logged-in launch skips registration. Denied storage permission shows a panel and blocks the
 * redirect until the button is pressed after a grant. A grant delivered while paused and followed
 * by a resume still registers only once. With no network, a panel is shown and nothing is
 * requested.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import app.notification.NotificationChannels;
import app.session.SessionPrefs;
import backend.BackendStub;

public class LauncherActivityTest extends AppTestCase {

    /**
     * getNextStartedActivity removes the intent it returns, so the first non-null one is kept in
     * the one-element array that the lambda can write to. The result is null if no activity starts
     * within waitFor's rounds.
     */
    private Intent nextActivity(LauncherActivity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensHome() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NetworkImageView image = activity.findViewById(R.id.id_image);
        // The image must be both displayed and fetched from BackendStub, which shows it came from
        // the network.
        assertTrue(waitFor(() -> image.getDrawable() != null && BackendStub.requests().contains("GET service.example/Src/Images/launcher.jpg")));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationChannels.Companion.getChannelId()));

        Intent next = nextActivity(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, BackendStub.registrations().size());
        SessionPrefs prefs = SessionPrefs.Companion.getInstance(app);
        assertTrue(prefs.isLoggedIn());
        // getUserIdEntries yields pairs. The second element of the first pair is the id "user-1"
        // that came back from registration, and it replaces nothing, since this is a fresh
        // install.
        assertEquals("user-1", prefs.getUserIdEntries().get(0).getSecond());
    }

    @Test
    public void loggedInLaunchOpensHomeWithoutRegistering() {
        logIn();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = nextActivity(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BackendStub.registrations().isEmpty());
    }

    /**
     * Three seconds of looper time takes the launcher past its timed redirect, and settle then
     * lets any asynchronous step finish.
     */
    private static void idlePastRedirect() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
    }

    /**
     * Both panels share the title and description views. A panel counts as shown only when
     * id_linear_permission is visible and id_linear_parent is gone.
     */
    private static void assertPanel(LauncherActivity activity, int title, int desc) {
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.id_text_title)).getText().toString());
        assertEquals(activity.getString(desc), ((TextView) activity.findViewById(R.id.id_text_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_linear_permission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.id_linear_parent).getVisibility());
    }

    @Test
    public void deniedStoragePermissionShowsThePermissionPanelAndTheButtonContinues() {
        logIn();
        // This overrides the grant made in prepare, so the launcher requests the permission during
        // setup.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the test delivers the denial to the
        // activity itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertPanel(activity, R.string.string_text_permission_title, R.string.string_text_permission_desc);
        // Any started activities are cleared first, so the null from the later check shows that no
        // redirect happened after the denial.
        shadowOf(activity).clearNextStartedActivities();
        idlePastRedirect();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The permission is granted before the click so that the button's recheck passes, the
        // panel hides and the launcher goes on to home.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.id_button_permission).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.id_linear_permission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_linear_parent).getVisibility());
        assertEquals(HomeActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void aGrantFollowedByTheResumeRegistersOnce() {
        // The session has no login here, so the launcher must register.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
        // Pausing before the grant result and resuming after it means both the permission handler
        // and onResume can start the flow; a single recorded registration shows they don't both
        // register.
        launcher.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        launcher.resume();
        idlePastRedirect();
        assertTrue(waitFor(() -> SessionPrefs.Companion.getInstance(app).isLoggedIn()));
        // Waiting for the login and then settling gives a second, late registration time to show
        // up in the count.
        settle();
        assertEquals(1, BackendStub.registrations().size());
    }

    @Test
    public void withoutNetworkTheNoInternetPanelShowsAndNothingIsSent() {
        // With a null active network, the launcher sees the device as offline at setup.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertPanel(activity, R.string.string_text_internet_title, R.string.string_text_internet_desc);
        idlePastRedirect();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither the launcher image nor the registration may be requested while offline.
        assertTrue(BackendStub.requests().stream().noneMatch(r -> r.contains("launcher.jpg") || r.contains("register")));
    }
}
