/*
 * Response carrying an array of PinFailCount entries, read from the cert_ids key rather than a key
 * named for counts.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.PinFailCount;

import lombok.Getter;

@Getter
public class PinFailCountResponse extends BaseResponse {
    @JsonName("cert_ids")
    private PinFailCount[] failCounts;
}
