/*
 * Feeds RemoteMessage bundles straight into a newly built MyFirebaseMessagingService and inspects
 * what reaches the shadow NotificationManager. The checks cover which notification style is chosen
 * from the body length and the image, which activity the tap opens, and that a web image is
 * fetched through BackendStub. A third test follows a new token into SessionPrefs and into the
 * launcher's first registration.
 */
package com.drataro.android.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.drataro.android.AppTestCase;
import com.drataro.android.ui.activity.HomeActivity;
import com.drataro.android.ui.activity.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.session.SessionPrefs;
import backend.BackendStub;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    /** Delivers a push to a fresh service, after the launcher's first run made the channel; returns what got posted. */
    private Notification push(String title, String body, String image) {
        // A new launcher is built on every call, so when one test pushes several times, each push
        // has its own launcher run first.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Bundle data = new Bundle();
        // The keys use the gcm.n. prefix, which RemoteMessage reads as the notification part of
        // the data bundle; an image of null leaves that key empty.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        data.putString("gcm.n.image", image);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The manager's list grows with every push in a test, so the last entry is the one this
        // push produced. Null means nothing was posted.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static String style(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void shortMessagePostsBigTextThatOpensHome() {
        Notification notification = push("New walls", "Ten new wallpapers", null);
        assertEquals("android.app.Notification$BigTextStyle", style(notification));
        assertEquals("New walls", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getSmallIcon());
        // The content PendingIntent may hold a back stack of several intents. The last one is the
        // screen that is shown, and it must be HomeActivity.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void longBodyImageAndNonWebImage() {
        // This body is 46 characters long and gives InboxStyle, while the 18-character "Ten new
        // wallpapers" in the first test gives BigTextStyle; an http image gives BigPictureStyle.
        assertEquals("android.app.Notification$InboxStyle", style(push("News", "This body is certainly longer than forty chars", null)));
        assertEquals("android.app.Notification$BigPictureStyle", style(push("Pic", "Look", "http://images.example/Src/Images/orignal/ocean_blue.jpg")));
        // BackendStub records requests as the method, then host and path without the scheme.
        assertTrue(BackendStub.requests().contains("GET images.example/Src/Images/orignal/ocean_blue.jpg"));
        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(push("Pic", "Look", "content://media/external/images/1"));
    }

    @Test
    public void newTokenIsStoredAndSentWithTheFirstRegistration() {
        // The token arrives before any registration has happened. It must be kept in SessionPrefs
        // and then sent under the "fcm" key when the launcher registers. Registration is
        // asynchronous, hence the waitFor.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-7");
        assertEquals("token-7", SessionPrefs.Companion.getInstance(app).getFcmToken());
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(waitFor(() -> !BackendStub.registrations().isEmpty()));
        assertEquals("token-7", BackendStub.registrations().get(0).get("fcm"));
    }
}
