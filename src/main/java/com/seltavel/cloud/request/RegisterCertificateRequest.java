/*
 * Request REQ_INSERT_CERT submitting certificates for a user's device; the reply gives the last
 * update date.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.Certificate;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequestType("REQ_INSERT_CERT")
@RequiredArgsConstructor
@Builder
public class RegisterCertificateRequest extends ApiRequest<UpdateDateResponse> {
    @JsonName("user_id")
    @NonNull
    private final String userId;
    @JsonName("device_id")
    @NonNull
    private final String deviceId;
    @JsonName("certs")
    @NonNull
    private final Certificate[] certificates;
}
