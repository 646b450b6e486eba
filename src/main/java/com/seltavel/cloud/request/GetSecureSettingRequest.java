/*
 * Request tagged "REQ_GET_SECURE_SETTING" that sends only a user id; its reply is read as
 * ServiceTimeResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_GET_SECURE_SETTING")
public class GetSecureSettingRequest extends ApiRequest<ServiceTimeResponse> {
    @JsonName("user_id")
    private final String userId;

    @Builder
    public GetSecureSettingRequest(String userId) {
        this.userId = userId;
    }
}
