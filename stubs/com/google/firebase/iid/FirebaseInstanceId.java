/*
 * STAND-IN for com.google.firebase:firebase-iid's FirebaseInstanceId (see com.google.firebase.FirebaseApp for why
 * the real one is not used). Only what the code calls: getInstance and getToken, which gives the same registration
 * token as FirebaseMessaging.
 */
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }
}
