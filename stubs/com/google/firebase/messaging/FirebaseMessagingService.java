/*
 * STAND-IN for com.google.firebase:firebase-messaging's FirebaseMessagingService (see FirebaseApp for why the real
 * one is not used). Only what the code uses: onMessageReceived and onNewToken, which the app's service overrides.
 * A push is delivered by starting the service with the message's fields as the intent's extras (as the FCM
 * client does with the MESSAGING_EVENT intent): each start hands one RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
