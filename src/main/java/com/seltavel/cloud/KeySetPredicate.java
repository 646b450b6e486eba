package com.seltavel.cloud;

import java.util.HashSet;
import java.util.function.Predicate;

/**
 * Tests a {@link CachedCertificate} against a key set with the {@link Client} check chosen by {@code selector}.
 */
public final class KeySetPredicate implements Predicate<CachedCertificate> {
    /**
     * 0 checks by key, 1 by serial, any other value by id.
     */
    public final int selector;
    /**
     * The set is shared, not copied, so later changes to it affect test results.
     */
    public final HashSet mKeys;

    public KeySetPredicate(HashSet keys, int selector) {
        this.selector = selector;
        mKeys = keys;
    }

    @Override
    public final boolean test(CachedCertificate cachedCertificate) {
        switch (selector) {
            case 0:
                return Client.isIncluded(mKeys, cachedCertificate);
            case 1:
                return Client.isSelected(mKeys, cachedCertificate);
            default:
                return Client.isRequested(mKeys, cachedCertificate);
        }
    }
}
