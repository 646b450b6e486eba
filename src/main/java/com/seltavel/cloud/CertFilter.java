/*
 * Implements a Predicate whose test is chosen by the integer tag given at construction, so one
 * class serves as several filters over strings, byte arrays or CertificateInfo objects; each value
 * is cast to the type its tag expects.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.CertificateInfo;

import java.util.function.Predicate;

// Selects one of several predicates by tag.
public final class CertFilter implements Predicate {

    public final int tag;

    public CertFilter(int tag) {
        this.tag = tag;
    }

    @Override
    public final boolean test(Object value) {
        return switch (tag) {
            case 0 -> CredentialStore.isNotEmpty((String) value);
            case 1 -> CredentialStore.hasBytes((byte[]) value);
            case 2 -> CredentialStore.PrefsEditor.isNonEmpty((byte[]) value);
            case 3 -> UserSession.hasData((byte[]) value);
            // Tag 4 accepts every value; tag 5 keeps locked entries, and any other unlisted tag,
            // negatives included, keeps unlocked ones.
            case 4 -> true;
            case 5 -> ((CertificateInfo) value).isLocked();
            default -> !((CertificateInfo) value).isLocked();
        };
    }
}
