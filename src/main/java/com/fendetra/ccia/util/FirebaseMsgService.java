package com.fendetra.ccia.util;

import A3.E_2;
import A3.n_2;
import A3.z_2;

import E.r_2;
import E.u_2;
import E.v_2;

import app.fido.log.PreferenceStore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.MsgRelayActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import e2.ChannelFactory;

import java.util.Map;

public final class FirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void c(E_2 msg) {
        String tid = null;
        String title = null;
        String message = null;
        // Data payload values are read first; a notification payload, when present, overrides
        // title and body below.
        Map data = msg.a();
        if (!data.isEmpty()) {
            title = (String) msg.a().get("title");
            message = (String) msg.a().get("body");
            tid = (String) msg.a().get("tid");
        }
        // Build the notification part of the message lazily from its bundle
        if (msg.c == null) {
            Bundle bundle = msg.a;
            if (z_2.J(bundle)) {
                msg.c = new n_2(new z_2(bundle));
            }
        }
        n_2 messageContent = msg.c;
        if (messageContent != null) {
            title = (String) messageContent.a;
            message = (String) messageContent.b;
        }
        String text = tid;
        // Only messages carrying a non-empty tid produce a notification; all others are ignored.
        if (text != null && text.length() != 0) {
            Intent intent = new Intent(this, MsgRelayActivity.class);
            // 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP (0x04000000 |
            // 0x20000000), reusing an open relay screen.
            intent.addFlags(603979776);
            intent.putExtra("transactionId", text);
            // 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT (0x04000000 | 0x08000000); request
            // code 0 means each new push replaces the previous intent's extras, so only the latest
            // tid is kept.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 201326592);
            String channelId = getString(R.string.app_name);
            E.n_2 notificationBuilder = new E.n_2(this, channelId);
            notificationBuilder.c(true);
            notificationBuilder.g = pendingIntent;
            String str = title;
            if (str == null) {
                str = getString(R.string.push_title_default);
            }
            notificationBuilder.e = E.n_2.b(str);
            String str2 = message;
            if (str2 == null) {
                str2 = getString(R.string.push_text_null);
            }
            notificationBuilder.f = E.n_2.b(str2);
            Notification notificationObject = notificationBuilder.s;
            // -1 enables all defaults (sound, vibration, lights); flag 1 is FLAG_SHOW_LIGHTS.
            notificationObject.defaults = -1;
            notificationObject.flags |= 1;
            notificationObject.icon = R.drawable.ic_stat_name;
            String tickerText = getString(R.string.push_title_default);
            notificationBuilder.s.tickerText = E.n_2.b(tickerText);
            notificationBuilder.j = 4;
            SharedPreferences preferences = PreferenceStore.preferences;
            // The notification channel is created only once; a preference flag remembers it
            if (!Boolean.parseBoolean(PreferenceStore.getString("CREATE_NOTIFICATION_CHANNEL_ID", String.valueOf(false)))) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 26) {
                    ChannelFactory.init();
                    NotificationChannel buildChannel = ChannelFactory.create(getString(R.string.app_name), getString(R.string.noti_channel_name));
                    v_2 notificationManager = new v_2(this);
                    // Repeats the outer SDK check; both are needed for the channel API and are
                    // always true here.
                    if (sdkInt >= 26) {
                        notificationManager.a.createNotificationChannel(buildChannel);
                    }
                    PreferenceStore.putBoolean("CREATE_NOTIFICATION_CHANNEL_ID", true);
                }
            }
            v_2 notificationManager2 = new v_2(this);
            Notification notification = notificationBuilder.a();
            Bundle extras = notification.extras;
            // Side-channel notifications are handed to the shared side channel instead of being posted
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                r_2 notifyTask = new r_2(getPackageName(), notification);
                synchronized (v_2.e) {
                    if (v_2.f == null) {
                        v_2.f = new u_2(getApplicationContext());
                    }
                    v_2.f.b.obtainMessage(0, notifyTask).sendToTarget();
                }
                notificationManager2.a.cancel(null, 0);
                return;
            }
            // ID 0 with no tag means a new push replaces the notification already shown.
            notificationManager2.a.notify(null, 0, notification);
        }
    }

    @Override
    public void d(String token) {
    }
}
