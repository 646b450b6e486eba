/*
 * Handles two cloud results by kind: kind 0 fills the certificate cache from a JSON array, and any
 * other kind requires a non-null certificate history array and sets CLOUD_CONNECTED to true.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.CertificateHistory;

import app.fido.log.PreferenceStore;
import kotlin.jvm.internal.Intrinsics;

import java.util.function.Consumer;

import org.json.JSONArray;

public final class CloudResultConsumer implements Consumer {
    public final int kind;

    public CloudResultConsumer(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                CachedCertificate.fillCache((JSONArray) value);
                return;
            default:
                Intrinsics.checkNotNullParameter((CertificateHistory[]) value, "certHistories");
                PreferenceStore.putBoolean("CLOUD_CONNECTED", true);
                return;
        }
    }
}
