/*
 * Registers one notification channel, inside its own channel group, with the system
 * NotificationManager when an instance is built from an Activity, and exposes the channel id for
 * code that posts notifications. The constructor checks AppConfig.supportsNotificationChannels(),
 * fetches the manager, and then creates the group before the channel, because the channel names
 * GROUP_ID as its group. Any exception during setup is swallowed, so construction never fails and
 * the channel may simply be absent.
 */
package app.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import app.util.AppConfig

class NotificationChannels(activity: Activity) {

    /**
     * Stays null when AppConfig reports no channel support; both create methods dereference it
     * with !!, so they may only run after the assignment in init.
     */
    private var notificationManager: NotificationManager? = null

    init {
        try {
            if (AppConfig.supportsNotificationChannels()) {
                notificationManager =
                    activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                createChannelGroup()
                createChannel()
            }
        } catch (e: Exception) {
            // Channel setup failures are ignored
        }
    }

    private fun createChannel() {
        val notificationChannel = NotificationChannel(
            CHANNEL_ID,
            "In-App",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.description =
            "In-App notification notify your activities in app."
        notificationChannel.enableLights(true)
        notificationChannel.group = GROUP_ID
        notificationChannel.setShowBadge(true)
        notificationChannel.lightColor = Color.MAGENTA
        notificationChannel.enableVibration(true)
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // Timings are in milliseconds: the first value is the delay before vibrating, and later
        // values alternate between on and off durations.
        notificationChannel.vibrationPattern = longArrayOf(
            100,
            200,
            300,
            400,
            500,
            400,
            300,
            200,
            400
        )
        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    private fun createChannelGroup() {
        val groupList: MutableList<NotificationChannelGroup> =
            ArrayList<NotificationChannelGroup>()
        val group = NotificationChannelGroup(GROUP_ID, "In-App")
        groupList.add(group)
        notificationManager!!.createNotificationChannelGroups(groupList)
    }

    companion object {

        private var GROUP_ID = "com.drataro.android.group.one"
        private var CHANNEL_ID = "ai.scanner.channel.two"


        /**
         * Returns the same id used to create the channel, so notifications built with it land in
         * this channel.
         */
        fun getChannelId(): String {
            return CHANNEL_ID
        }
    }
}
