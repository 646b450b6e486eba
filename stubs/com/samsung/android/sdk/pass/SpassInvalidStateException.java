/*
 * Stand-in for the vendor fingerprint SDK's SpassInvalidStateException (com.samsung.android.sdk.pass,
 * not served by any registry): an identification that cannot run, with its type.
 */
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    private final int type;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
