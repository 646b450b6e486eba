/*
 * Stand-in for the vendor fingerprint SDK's Spass (com.samsung.android.sdk.pass, not served by any
 * registry). This device has no vendor SDK: initialize refuses, and no feature is enabled, so the
 * callers take the platform fingerprint path.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("vendor fingerprint SDK not present");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
