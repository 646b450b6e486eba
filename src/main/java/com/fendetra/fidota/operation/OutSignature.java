/*
 * Holds a signature byte array, copying it on both set and get so outside changes never reach the
 * stored array, and renders it as hex through Utils.
 */
package com.fendetra.fidota.operation;

import com.fendetra.fidota.util.Utils;

import java.util.Arrays;

public class OutSignature {

    private byte[] signature;

    public String getOutHexSignature() {
        // Needs a prior setOutSignature; with no signature stored, signature.length throws.
        return Utils.byteArrayToHex(this.signature, this.signature.length);
    }

    public byte[] getOutSignature() {
        if (this.signature != null) {
            byte[] ret = new byte[this.signature.length];
            for (int i = 0; i < this.signature.length; i++) {
                ret[i] = this.signature[i];
            }

            return ret;
        }

        return null;
    }

    public void setOutSignature(byte[] signature) {
        this.signature = Arrays.copyOf(signature, signature.length);
    }
}
