/*
 * A REQ_SET_BILL_TRAIL request with user, device and certificate ids, an action and a count,
 * answered with a bare BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_SET_BILL_TRAIL")
@Builder
public class BillTrailRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;

    @JsonName("cert_id")
    private final String certificateId;


    @JsonName("action")
    private final String action;

    /**
     * The builder leaves this at 0 when count() is not called.
     */
    @JsonName("count")
    private final int count;
}
