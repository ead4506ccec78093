/*
 * Push payloads go from onMessageReceived into handleMessage, which picks a big-picture or a text
 * notification depending on whether an image address is present and downloads. Each of the two
 * builder methods puts a fresh NotificationCompat.Builder in the shared notificationBuilder field
 * and then calls showNotification. showNotification adds the common flags, colour, icon and
 * channel and posts the result. Because it reads that field, it must run only after one of the two
 * builder methods has set it. A token refresh takes a separate path: it subscribes to the "msg"
 * topic and then saves the token.
 */
package com.drataro.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.session.SessionPrefs;
import app.notification.NotificationChannels;
import app.util.AppConfig;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drataro.android.R;
import com.drataro.android.ui.activity.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns incoming push messages into a notification that opens HomeActivity, and stores each token
 * passed to onNewToken in SessionPrefs.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * handleMessage resets this to 0 before every message, so each notification is posted under id
     * 0 and replaces the one before it. It is also the request code of the big-picture
     * PendingIntent.
     */
    private int notificationId;
    /**
     * Written by showBigPictureNotification or showTextNotification and read by showNotification;
     * it holds only the notification being built right now.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A notification is built only when remoteMessage.getNotification() is non-null. Its three values become
        // title, message and image Uri. Any exception ends handling without a notification, and is
        // logged.
        try {
            if (remoteMessage.getNotification() != null) {
                handleMessage(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getImageUrl());
            }
        }catch (Exception e){
            Log.e("MyFirebaseMsgService", "push not handled", e);
        }
    }

    /**
     * Picks the form of the notification. With no image Uri, a text notification is posted. A Uri
     * that fails Patterns.WEB_URL posts nothing at all. A matching Uri is downloaded on the
     * calling thread and shown as a big picture, with a fallback to text when the download or
     * decode gives null.
     */
    private void handleMessage(String title, String message, Uri uri) {
        try {
            notificationId = 0;
            if (uri != null) {
                if (!Patterns.WEB_URL.matcher(uri.toString()).matches()) return;
                Bitmap myBitmap = downloadBitmap(uri.toString());
                if (myBitmap != null) {
                    showBigPictureNotification(myBitmap,title,message,notificationId);

                }else{
                    showTextNotification(title,message,notificationId);
                }
            }else{
                showTextNotification(title,message,notificationId);
            }
        }catch (Exception e){
            Log.e("MyFirebaseMsgService", "notification not shown", e);
        }

    }

    /**
     * Completes the builder left in notificationBuilder and posts it; the long id is narrowed to
     * int for NotificationManager.notify.
     */
    private void showNotification(long id) {
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Lollipop and later also get the colorPrimary colour; every version needs the small icon,
        // the launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Where channels are supported, the importance of the app channel decides whether anything
        // is posted, and a null manager also stops here.
        if (AppConfig.Companion.supportsNotificationChannels()) {
            // Nothing is shown when the channel has been switched off
            if (notificationManager == null || notificationManager.getNotificationChannel(NotificationChannels.Companion.getChannelId()).getImportance()==NotificationManager.IMPORTANCE_NONE){
                return;
            }
            notificationBuilder.setChannelId(NotificationChannels.Companion.getChannelId());


        }
        // Posting under an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify((int) id, notificationBuilder.build());

    }

    /**
     * Opens HomeActivity with a plain intent. The message is parsed as HTML and its plain text
     * becomes the summary under the picture; a null title falls back to a fixed default.
     */
    private void showBigPictureNotification(Bitmap bmp, String title, String message, long id){
        Intent intent = new Intent(this, HomeActivity.class);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle((title!=null ? title : "QuizHacker"));
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bmp);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, 0);
        // A new builder each time, so no title or text of an earlier notification is kept.
        notificationBuilder = new NotificationCompat.Builder(this, NotificationChannels.Companion.getChannelId());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setStyle(bigPictureStyle);
        showNotification(id);

    }

    /**
     * Builds a back stack of HomeActivity's declared parents plus HomeActivity itself, so a tap
     * opens it inside that stack. With request code 0 and FLAG_UPDATE_CURRENT, a later text
     * notification updates the same PendingIntent.
     */
    private void showTextNotification(String title, String message, int id){
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this, NotificationChannels.Companion.getChannelId());
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle((title!=null ? title : "QuizHacker"));
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        // Messages over 40 characters replace the big-text style. A 41-character message gets the
        // InboxStyle, a 40-character one keeps BigTextStyle. A null message throws here, and handleMessage
        // catches it.
        if (message.length()>40){
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Unlike the content title, the inbox title gets no default, so a null title stays
            // null here.
            style.setBigContentTitle(title);
            style.addLine(message);
            notificationBuilder.setStyle(style);
        }
        showNotification(id);
    }

    /**
     * Opens a connection to the address and decodes the response body into a Bitmap. An
     * IOException gives null, and BitmapFactory also returns null for bytes that are not an image;
     * both send handleMessage to the text form.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException ioe) {
            return null;
        }

    }

    /**
     * Runs when a new registration token is issued: the device joins the "msg" topic and the token
     * is saved through SessionPrefs.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FirebaseMessaging.getInstance().subscribeToTopic("msg");
        SessionPrefs mSessionPrefs = new SessionPrefs(getApplicationContext());
        mSessionPrefs.setFcmToken(token);

    }

}
