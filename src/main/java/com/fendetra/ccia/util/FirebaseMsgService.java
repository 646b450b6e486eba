/*
 * Turns an incoming push message into a system notification that opens MsgRelayActivity with the
 * message's transaction id. Title and body come from the data payload, but when a notification
 * payload is present its values replace them. The tid comes only from the data payload, and
 * without a non-empty tid nothing is shown. On API 26 and up the notification channel is created
 * once, remembered through a PreferenceStore flag, and the notification is then posted under a
 * fixed tag and id.
 */
package com.fendetra.ccia.util;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.fido.log.PreferenceStore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.MsgRelayActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class FirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        String tid = null;
        String title = null;
        String message = null;
        Map data = msg.getData();
        if (!data.isEmpty()) {
            title = (String) msg.getData().get("title");
            message = (String) msg.getData().get("body");
            tid = (String) msg.getData().get("tid");
        }
        RemoteMessage.Notification messageContent = msg.getNotification();
        // The notification payload wins over the data payload, and its title and body replace the
        // data values even when they are null; those nulls then fall back to the default strings
        // below.
        if (messageContent != null) {
            title = messageContent.getTitle();
            message = messageContent.getBody();
        }
        String text = tid;
        // A message with no tid, or an empty one, has nothing to relay, so it is dropped without
        // any notification.
        if (text != null && text.length() != 0) {
            Intent intent = new Intent(this, MsgRelayActivity.class);
            intent.addFlags(603979776);
            // MsgRelayActivity receives the tid under the transactionId extra.
            intent.putExtra("transactionId", text);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 201326592);
            // The channel id is the app_name string and must equal the id of the channel created
            // below, because on API 26 and up a notification posted to a channel that does not
            // exist is not shown.
            String channelId = getString(R.string.app_name);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            String str = title;
            if (str == null) {
                str = getString(R.string.push_title_default);
            }
            notificationBuilder.setContentTitle(str);
            String str2 = message;
            if (str2 == null) {
                str2 = getString(R.string.push_text_null);
            }
            notificationBuilder.setContentText(str2);
            // -1 enables all defaults (sound, vibration, lights), which sets FLAG_SHOW_LIGHTS.
            notificationBuilder.setDefaults(-1);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
            String tickerText = getString(R.string.push_title_default);
            notificationBuilder.setTicker(tickerText);
            notificationBuilder.setPriority(4);
            SharedPreferences preferences = PreferenceStore.preferences;
            // The notification channel is created only once; a preference flag remembers it
            if (!Boolean.parseBoolean(PreferenceStore.getString("CREATE_NOTIFICATION_CHANNEL_ID", String.valueOf(false)))) {
                int sdkInt = Build.VERSION.SDK_INT;
                // Channels do not exist below API 26, so on those versions the flag is never
                // written and this check repeats on every message.
                if (sdkInt >= 26) {
                    NotificationChannel buildChannel = new NotificationChannel(getString(R.string.app_name), getString(R.string.noti_channel_name), NotificationManager.IMPORTANCE_HIGH);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    if (sdkInt >= 26) {
                        notificationManager.createNotificationChannel(buildChannel);
                    }
                    // The flag is written only after createNotificationChannel returns, so if that
                    // call throws, the flag stays false and the next message tries again.
                    PreferenceStore.putBoolean("CREATE_NOTIFICATION_CHANNEL_ID", true);
                }
            }
            NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(this);
            Notification notification = notificationBuilder.build();
            // The tag (null) and the id (0) never change, so each new push replaces the previous
            // notification instead of stacking beside it.
            notificationManager2.notify(null, 0, notification);
        }
    }

    @Override
    public void onNewToken(String token) {
    }
}
