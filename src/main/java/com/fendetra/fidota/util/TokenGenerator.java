package com.fendetra.fidota.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tokens of the software authenticator: the key-handle access token binds a key handle to the
 * app, user and facet; the ASM token names this installation.
 */
public class TokenGenerator {

    public static byte[] generateKHAccessToken(String first, String second, String third, String fourth) {
        return sha256(first + second + third + fourth);
    }

    public static String generateASMToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Base64.encodeToString(sha256(context.getPackageName() + androidId),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
