/*
 * A REQ_MEMBER_HISTORY request for a user and device, answered with UserHistoryResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_MEMBER_HISTORY")
@Builder
public class UserHistoryRequest extends ApiRequest<UserHistoryResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;
}
