/*
 * Lets a CachedCertificate be mapped through one of Client's decrypt functions with a fixed Cloud,
 * data bytes, Holder and ISecureData. It returns whatever the chosen function returns.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.core.Cloud;

import java.util.function.Function;

/**
 * Applies the {@link Client} function chosen by {@code selector} to a {@link CachedCertificate}
 * and the stored secure data arguments.
 */
public final class SecureDataFunction implements Function {
    public final int selector;
    public final Cloud cloud;
    public final byte[] data;
    public final Holder listener;
    public final ISecureData secureData;

    public SecureDataFunction(Cloud cloud, byte[] data, Holder listener,
            ISecureData secureData, int selector) {
        this.selector = selector;
        this.cloud = cloud;
        this.data = data;
        this.listener = listener;
        this.secureData = secureData;
    }

    @Override
    public final Object apply(Object cachedCertificate) {
        // Only 0 uses decryptStoredCertificate and any other value uses decryptCachedCertificate;
        // both cast the input to CachedCertificate, so another type throws ClassCastException.
        switch (selector) {
            case 0:
                // This local shadows the field of the same name and holds the same reference.
                ISecureData secureData = this.secureData;
                CachedCertificate cached = (CachedCertificate) cachedCertificate;
                return Client.decryptStoredCertificate(cloud, data, listener, secureData, cached);
            default:
                ISecureData secureData2 = this.secureData;
                CachedCertificate cached2 = (CachedCertificate) cachedCertificate;
                return Client.decryptCachedCertificate(cloud, data, listener, secureData2, cached2);
        }
    }
}
