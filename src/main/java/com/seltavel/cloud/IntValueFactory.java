package com.seltavel.cloud;

import java.util.function.IntFunction;

// Creates an array of the given size; the element type is selected by tag.
public final class IntValueFactory implements IntFunction {

    public final int tag;

    public IntValueFactory(int tag) {
        this.tag = tag;
    }

    @Override
    public final Object apply(int value) {
        // Used as an array generator, such as for Stream.toArray, where value is the required
        // length; tags above 3 build the pin-fail-count array.
        return switch (tag) {
            case 0 -> Client.createExportedCertificateArray(value);
            case 1 -> Client.newExportedCertificateArray(value);
            case 2 -> Client.newExportedCertificates(value);
            case 3 -> Client.newCertificateInfoArray(value);
            default -> IncorrectPasscodeException.newPinFailCounts(value);
        };
    }
}
