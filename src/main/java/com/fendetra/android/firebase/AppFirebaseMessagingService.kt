/*
 * Turns incoming Firebase Cloud Messaging pushes into a system notification and saves refreshed
 * registration tokens. onMessageReceived collects a title and body, preferring the notification
 * payload over the data map. It passes them, with the data map's "tid" value, to showNotification.
 * showNotification registers the channel on Android O and later, builds the notification with a
 * tap intent to MessageRelayActivity, and posts it.
 */
package com.fendetra.android.firebase

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.view.MessageRelayActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

@SuppressLint("LongLogTag")
class AppFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        const val NOTIFICATION_ID = 37003
    }

    /**
     * Shared by the channel created on O and later and by the builder; both must use the same id,
     * or the notification is posted to a channel that was never created.
     */
    private val channelId = "ccia_channel_id"

    @SuppressLint("InvalidWakeLockTag")
    private fun showNotification(title: String?, msg: String?, tId: String?) {
        val notificationintent = Intent(this, MessageRelayActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a MessageRelayActivity already on top of its task
        // instead of stacking a new copy, and the extras then arrive through that activity's
        // onNewIntent.
        notificationintent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationintent.putExtra("tid", tId)

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest tid, so tapping an older notification also
        // carries the newest value. FLAG_IMMUTABLE is required from Android 12 (API 31) on.
        val pendingintent = PendingIntent.getActivity(this, 0, notificationintent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val soundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder: NotificationCompat.Builder

        // Channels exist only from API 26. Re-creating an existing channel does not change its
        // importance or other user-adjustable settings, so these values take effect only the first
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "통합인증센터 Notification"
            val description = "통합인증센터 Notification Channel"
            val importance = NotificationManager.IMPORTANCE_MAX

            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = description
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            channel.vibrationPattern = longArrayOf(100, 200, 100, 200)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.enableVibration(true)

            notificationManager.createNotificationChannel(channel)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The two-argument builder attaches the channel id that O and later require. On older
            // releases, priority below takes the place of channel importance.
            builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setSound(soundUri)
                .setTicker(title)
                .setContentIntent(pendingintent)

            builder.setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
        } else {
            // Releases before Lollipop use the constructor without a channel id and a timestamp of
            // 0.
            builder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setWhen(0)
                .setSound(soundUri)
                .setTicker(title)
                .setContentIntent(pendingintent)
        }

        val notification = builder.build()
        // Every message is posted under the single NOTIFICATION_ID, so a new push replaces any
        // notification still shown rather than adding another.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        var msgTitle: String? = null
        var msgBody: String? = null
        // Data fields are read first and then overwritten whenever a notification payload exists,
        // even if its title or body is null. With neither payload, showNotification still runs
        // with null title and body.
        if (remoteMessage.data.isNotEmpty()) {
            msgTitle = remoteMessage.data["title"]
            msgBody = remoteMessage.data["body"]
        }

        if (remoteMessage.notification != null) {
            msgTitle = remoteMessage.notification!!.title
            msgBody = remoteMessage.notification!!.body
        }

        showNotification(msgTitle, msgBody, remoteMessage.data["tid"])
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Each refresh hands the new token to the preference helper under the same "TokenInfo" and
        // "Token" arguments.
        FendetraSign.setSharedPreferenceData(applicationContext, "TokenInfo", "Token", token)
    }
}
