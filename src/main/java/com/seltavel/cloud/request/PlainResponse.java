/*
 * Base result plus plain bytes mapped through Base64Converter; GetCertificatePhase1Request expects
 * it.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;

public class PlainResponse extends BaseResponse {
    @FieldConverter(Base64Converter.class)
    private byte[] plain;

    public byte[] getPlain() {
        return plain;
    }
}
