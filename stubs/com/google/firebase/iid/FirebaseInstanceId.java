/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which is not on the class path.
 * Only the members the code calls: getInstance and getToken. The token is a random id made once per process, as
 * a push registration would give one per installation; no server is reached.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
