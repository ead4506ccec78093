package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.notification.NotificationChannels;
import app.session.SessionPrefs;
import backend.BackendStub;

public class LauncherActivityTest extends AppTestCase {

    private Intent nextActivity(LauncherActivity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensHome() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NetworkImageView image = activity.findViewById(R.id.id_image);
        assertTrue(waitFor(() -> image.getDrawable() != null && BackendStub.requests().contains("GET service.example/Src/Images/launcher.jpg")));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationChannels.Companion.getChannelId()));

        Intent next = nextActivity(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, BackendStub.registrations().size());
        SessionPrefs prefs = SessionPrefs.Companion.getInstance(app);
        assertTrue(prefs.isLoggedIn());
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
}
