package com.seltavel.cloud.predicates;

import com.seltavel.cloud.CachedCertificate;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.UserSession;

import java.util.Optional;
import java.util.function.Predicate;

/** Predicate lambda group of Client, selected by kind. */
public final class ClientPredicate implements Predicate {
    public final int kind;

    public ClientPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        switch (this.kind) {
            case 18:
                return Client.isValidTime((String) value);
            case 19:
                return Client.isTimeFormat((String) value);
            case 20:
                return Client.hasSeed((CachedCertificate) value);
            case 21:
                return Client.isSeeded((CachedCertificate) value);
            case 22:
                return ((UserSession) value).isReady();
            case 23:
                return Client.containsSeed((CachedCertificate) value);
            case 24:
                return Client.hasStoredSeed((CachedCertificate) value);
            default:
                return ((Optional) value).isPresent();
        }
    }
}
