/*
 * Wraps one of three Client functions as a raw Function and returns whatever that function
 * returns. The three stored arguments keep their Object type and are cast per branch at apply
 * time, so a wrong type surfaces only when apply runs.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.core.Cloud;
import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.request.LastUpdateResponse;
import com.seltavel.cloud.request.UpdateDateResponse;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Applies the {@link Client} function chosen by {@code selector} to the given value and the three stored arguments.
 */
public final class ChainedFunction implements Function {
    public final int selector;
    public final Object mFirst;
    public final Object mSecond;
    public final Object mThird;

    public ChainedFunction(Object first, Object second, Object third, int selector) {
        this.selector = selector;
        mFirst = first;
        mSecond = second;
        mThird = third;
    }

    @Override
    public final Object apply(Object obj) {
        // Selector 0 expects a Cloud and two byte arrays stored and a CachedCertificate passed;
        // the other branches expect a Map passed and a UserSession as the third argument.
        switch (selector) {
            case 0:
                byte[] third = (byte[]) mThird;
                CachedCertificate cached = (CachedCertificate) obj;
                return Client.exportCachedCertificate((Cloud) mFirst, (byte[]) mSecond, third, cached);
            // Selector 1 pairs a List of changed items with a LastUpdateResponse.
            case 1:
                UserSession third2 = (UserSession) mThird;
                Map map = (Map) obj;
                return Client.storeChangedCertificates((List) mFirst, (LastUpdateResponse) mSecond, third2, map);
            // Any value other than 0 or 1, negatives included, lands here and expects a
            // Certificate and an UpdateDateResponse.
            default:
                UserSession third3 = (UserSession) mThird;
                Map map2 = (Map) obj;
                return Client.storeImportedCertificate((Certificate) mFirst, (UpdateDateResponse) mSecond, third3, map2);
        }
    }
}
