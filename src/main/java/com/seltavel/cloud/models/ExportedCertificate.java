/*
 * Carries an exported certificate with its id, key material and optional secret. The key, kmKey
 * and secret arrays are copied on the way in and out, and finalize zeroes the held copies if the
 * collector finalizes the object.
 */
package com.seltavel.cloud.models;

import java.util.Arrays;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public class ExportedCertificate {

    @NonNull
    private final String id;

    @NonNull
    private final byte[] certificate;

    @NonNull
    private final byte[] key;

    private final byte[] kmCertificate;
    private final byte[] kmKey;
    private final byte[] secret;

    /**
     * NonNull makes a null id, certificate or key throw NullPointerException; kmKey and secret may
     * be null and stay null.
     */
    public ExportedCertificate(@NonNull String id, @NonNull byte[] certificate, @NonNull byte[] key,
            byte[] kmCertificate, byte[] kmKey, byte[] secret) {
        this.id = id;
        this.certificate = certificate;
        this.key = key.clone();
        this.kmCertificate = kmCertificate;
        this.kmKey = kmKey == null ? null : kmKey.clone();
        this.secret = secret == null ? null : secret.clone();
    }

    public byte[] getKey() {
        return key.clone();
    }

    public byte[] getKmKey() {
        return kmKey == null ? null : kmKey.clone();
    }

    public byte[] getSecret() {
        return secret == null ? null : secret.clone();
    }

    /**
     * Only the cloned arrays are wiped; copies returned by the getters are the caller's to clear.
     */
    @Override
    public void finalize() throws Throwable {
        if (secret != null) {
            Arrays.fill(secret, (byte) 0);
        }
        Arrays.fill(key, (byte) 0);
        if (kmKey != null) {
            Arrays.fill(kmKey, (byte) 0);
        }
        super.finalize();
    }
}
