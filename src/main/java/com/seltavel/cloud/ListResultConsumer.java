/*
 * Continues a certificate export once a PinFailCountResponse arrives. The two lists, the holder,
 * session, certificate response and callbacks are captured up front. They are passed unchanged,
 * with the incoming response, to Client.finishExport for type 0 or Client.completeExport for any
 * other type. The two branches differ only in the method they call.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.PinFailCountResponse;
import com.seltavel.cloud.request.GetCertificateResponse;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ListResultConsumer implements Consumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final ArrayList firstList;
    public final ArrayList secondList;
    public final Holder handler;
    public final UserSession request;
    public final GetCertificateResponse options;
    public final BiConsumer biConsumer;
    public final Consumer consumer;

    public ListResultConsumer(ArrayList arrayList, ArrayList arrayList2, Holder holder, UserSession userSession, GetCertificateResponse getCertificateResponse, BiConsumer biConsumer, Consumer consumer, int i) {
        this.type = i;
        this.firstList = arrayList;
        this.secondList = arrayList2;
        this.handler = holder;
        this.request = userSession;
        this.options = getCertificateResponse;
        this.biConsumer = biConsumer;
        this.consumer = consumer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Both branches cast the incoming value the same way, so anything other than a
        // PinFailCountResponse (or null) throws ClassCastException whichever type is set.
        switch (this.type) {
            case 0:
                Client.finishExport(this.firstList, this.secondList, this.handler, this.request, this.options, this.biConsumer, this.consumer, (PinFailCountResponse) obj);
                return;
            default:
                Client.completeExport(this.firstList, this.secondList, this.handler, this.request, this.options, this.biConsumer, this.consumer, (PinFailCountResponse) obj);
                return;
        }
    }
}
