/*
 * Request REQ_GET_USER_INFO, keyed only by user_id, whose reply is read as a UserInfoResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_GET_USER_INFO")
@Builder
public class FetchUserInfoRequest extends ApiRequest<UserInfoResponse> {
    @JsonName("user_id")
    private final String userId;
}
