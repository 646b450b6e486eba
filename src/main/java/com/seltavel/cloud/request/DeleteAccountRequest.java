/*
 * Account withdrawal request tagged "REQ_DROP_MEMBER" that sends a user id, a device id and an
 * agreement flag, and is answered with a plain BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

/**
 * 회원 탈퇴 요청 데이타
 * 
 */
@RequestType("REQ_DROP_MEMBER")
public class DeleteAccountRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
    /**
     * This flag is a primitive boolean, so a builder call that never sets it sends false; its
     * value passes through BooleanConverter.
     */
    @JsonName("agree_info")
    @FieldConverter(BooleanConverter.class)
    private final boolean agree;

    @Builder
    public DeleteAccountRequest(String userId, String deviceId, boolean agree) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.agree = agree;
    }
}
