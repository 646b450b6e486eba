/*
 * Response holding the CertificateSeed array sent under the req_infos key.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

@Getter
public class RegisterInfoResponse extends BaseResponse {
    @JsonName("req_infos")
    private CertificateSeed[] registerInfos;
}
