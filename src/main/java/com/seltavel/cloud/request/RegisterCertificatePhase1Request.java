package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.CertificateInfo;

import lombok.Builder;

/**
 * First step of registration; the reply lists one CertificateSeed per submitted certificate info.
 */
@RequestType("REQ_BEFORE_INSERT_CERT")
@Builder
public class RegisterCertificatePhase1Request extends ApiRequest<RegisterInfoResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
    @JsonName("cert_info_array")
    private final CertificateInfo[] certificateInfos;
}
