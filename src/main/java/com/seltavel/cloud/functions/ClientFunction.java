package com.seltavel.cloud.functions;

import com.seltavel.cloud.CachedCertificate;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.UserSession;

import java.util.Optional;
import java.util.function.Function;

/** Function lambda group of Client, selected by kind. */
public final class ClientFunction implements Function {
    public final int kind;

    public ClientFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 27:
                return Client.getSession((UserSession) value);
            case 28:
                return Client.certificateInfoOf((CachedCertificate) value);
            default:
                return ((Optional) value).get();
        }
    }
}
