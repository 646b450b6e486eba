package com.fendetra.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.view.MessageRelayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The push job: a push delivered to the app's messaging service becomes one notification whose tap opens the relay
 * screen with the push's transaction id; the notification payload wins over the data payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class AppFirebaseMessagingServiceTest {

    private static Notification push(Intent extras) {
        Robolectric.buildService(AppFirebaseMessagingService.class, extras).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(AppFirebaseMessagingService.NOTIFICATION_ID);
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheRelayScreen() {
        Notification notification = push(new Intent().putExtra("title", "data title").putExtra("body", "data body")
                .putExtra("tid", "T-100").putExtra("gcm.n.title", "FIDO").putExtra("gcm.n.body", "Confirm the login"));
        assertNotNull(notification);
        assertEquals("FIDO", shadowOf(notification).getContentTitle().toString());
        assertEquals("Confirm the login", shadowOf(notification).getContentText().toString());

        PendingIntent tap = notification.contentIntent;
        assertNotEquals(0, shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        Intent opened = shadowOf(tap).getSavedIntent();
        assertEquals(MessageRelayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T-100", opened.getStringExtra("tid"));

        notification = push(new Intent().putExtra("title", "data title").putExtra("body", "data body").putExtra("tid", "T-101"));
        assertEquals("data title", shadowOf(notification).getContentTitle().toString());
        assertEquals("T-101", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("tid"));
    }
}
