/*
 * Response to GetCertificateListRequest, carrying the cert_list array alongside the base result.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.CertificateInfo;

public class GetCertificateListResponse extends BaseResponse {
    @JsonName("cert_list")
    private CertificateInfo[] certificates;

    public CertificateInfo[] getCertificates() {
        return certificates;
    }
}
