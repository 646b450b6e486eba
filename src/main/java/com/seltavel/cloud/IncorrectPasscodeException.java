/*
 * Checked exception that carries PIN failure counts. The constructor keeps only entries with a
 * non-zero failed count, using the static helpers as the stream filter and the array factory.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.PinFailCount;

import java.util.Arrays;
import java.util.Optional;

public class IncorrectPasscodeException extends Exception {
    public final PinFailCount[] pinFailCounts;

    public static boolean hasFailures(PinFailCount pinFailCount) {
        return pinFailCount.getFailed() != 0;
    }

    public static PinFailCount[] emptyPinFailCounts() {
        return new PinFailCount[0];
    }

    public static PinFailCount[] newPinFailCounts(int size) {
        return new PinFailCount[size];
    }

    /**
     * Stream order is kept: counts with failed values 0, 2 and 1 yield a two-element array holding
     * the 2 and 1 entries. A null element makes hasFailures throw NullPointerException.
     */
    public static PinFailCount[] failedOnly(PinFailCount[] counts) {
        return Arrays.stream(counts)
                .filter(IncorrectPasscodeException::hasFailures)
                .toArray(IncorrectPasscodeException::newPinFailCounts);
    }

    public IncorrectPasscodeException(PinFailCount[] pinFailCounts) {
        // A null array becomes an empty one, so getPinFailCounts never returns null.
        this.pinFailCounts = Optional.ofNullable(pinFailCounts)
                .map(IncorrectPasscodeException::failedOnly)
                .orElseGet(IncorrectPasscodeException::emptyPinFailCounts);
    }

    public PinFailCount[] getPinFailCounts() {
        return pinFailCounts;
    }
}
