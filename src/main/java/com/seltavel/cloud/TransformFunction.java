/*
 * Wraps fourteen one-argument conversions as a Function, selected by type. Each conversion
 * delegates to a static helper in IncorrectPasscodeException, SecureSetting, CachedCertificate,
 * CertificateCache, CloudConfig or CredentialStore. apply casts its argument to the input type of
 * the chosen helper, so a mismatched argument throws ClassCastException.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.PinFailCount;

import java.util.function.Function;

public final class TransformFunction implements Function {
    // Selects which conversion this instance applies.
    public final int type;

    public TransformFunction(int i) {
        this.type = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                return IncorrectPasscodeException.failedOnly((PinFailCount[]) obj);
            case 1:
                // A null input throws NullPointerException here rather than passing through.
                return ((String) obj).trim();
            case 2:
                return SecureSetting.formatTime((String) obj);
            case 3:
                // Types 3 to 5 and 6 to 8 take byte[], byte[] and String in that order, for
                // CachedCertificate and CertificateCache respectively.
                return CachedCertificate.decrypt((byte[]) obj);
            case 4:
                return CachedCertificate.bytesToString((byte[]) obj);
            case 5:
                return CachedCertificate.parseJson((String) obj);
            case 6:
                return CertificateCache.decrypt((byte[]) obj);
            case 7:
                return CertificateCache.bytesToString((byte[]) obj);
            case 8:
                return CertificateCache.parseJson((String) obj);
            case 9:
                return CloudConfig.parseProofMethod((String) obj);
            case 10:
                return CredentialStore.toUtf8Bytes((String) obj);
            case 11:
                return CredentialStore.decryptValue((byte[]) obj);
            case 12:
                return CredentialStore.PrefsEditor.encryptValue((byte[]) obj);
            // Reached by type 13 and by any value outside 0 to 12.
            default:
                return CredentialStore.PrefsEditor.toBase64((byte[]) obj);
        }
    }
}
