/*
 * Stand-in for the vendor fingerprint SDK (com.samsung.android.sdk, not served by any registry):
 * thrown when the SDK is not supported on this device.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
