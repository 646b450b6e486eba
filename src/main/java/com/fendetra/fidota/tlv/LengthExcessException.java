package com.fendetra.fidota.tlv;

/**
 * Thrown when a TLV value is longer than its length field can hold.
 */
public class LengthExcessException extends Exception {

    public LengthExcessException() {
        super();
    }
}
