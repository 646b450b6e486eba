/*
 * Stand-in for the vendor fingerprint SDK's SpassFingerprint (com.samsung.android.sdk.pass, not
 * served by any registry). With no vendor sensor there are no registered fingerprints, and an
 * identification cannot start.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.util.SparseArray;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public SparseArray<String> getRegisteredFingerprintName() {
        return null;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("no vendor fingerprint sensor", 0);
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean backup) {
        throw new SpassInvalidStateException("no vendor fingerprint sensor", 0);
    }

    public String getGuideForPoorQuality() {
        return null;
    }

    public void cancelIdentify() {
    }
}
