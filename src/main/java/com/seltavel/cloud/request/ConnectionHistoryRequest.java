/*
 * Request tagged "REQ_MEMBER_INFO" that asks for a user's connection history on one device,
 * answered by ConnectionHistoryResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

/**
 * 接続履歴取得要求 データ
 * 
 */
@RequestType("REQ_MEMBER_INFO")
public class ConnectionHistoryRequest extends ApiRequest<ConnectionHistoryResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;

    @Builder
    public ConnectionHistoryRequest(String userId, String deviceId) {
        // Both ids are checked before either field is assigned, so a null user id or device id
        // throws NullPointerException and no request is built.
        if (userId == null) {
            throw new NullPointerException("userId is marked non-null but is null");
        }
        if (deviceId == null) {
            throw new NullPointerException("deviceId is marked non-null but is null");
        }
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
