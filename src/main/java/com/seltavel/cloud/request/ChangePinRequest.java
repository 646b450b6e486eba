/*
 * Request tagged "REQ_UPDATE_PWD" that sends a user id, a device id and a certificate array, and
 * is answered with LastUpdateResponse; all three values are required.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;
import lombok.NonNull;

/**
 * PIN 번호 업데이트 요청 데이타
 * 
 */
@RequestType("REQ_UPDATE_PWD")
public class ChangePinRequest extends ApiRequest<LastUpdateResponse> {
    @NonNull
    @JsonName("user_id")
    private final String userId;
    @NonNull
    @JsonName("device_id")
    private final String deviceId;
    @NonNull
    @JsonName("certs")
    private final ChangePinCertificate[] certificates;

    @Builder
    public ChangePinRequest(@NonNull String userId, @NonNull String deviceId,
            @NonNull ChangePinCertificate[] certificates) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.certificates = certificates;
    }
}
