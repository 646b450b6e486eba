/*
 * Request tagged "REQ_TERMS_OF_USE_AGREE" that sends a user id with the terms-of-use and privacy
 * versions under keys terms_of_use_ver and privacy_agree_ver.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

/**
 * 사용자 약관 동의에 대한 요청 데이타
 * 
 */
@RequestType("REQ_TERMS_OF_USE_AGREE")
public class ConditionsOfUseAgreeRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("terms_of_use_ver")
    private final String conditionsOfUseVer;
    @JsonName("privacy_agree_ver")
    private final String privacyPolicyVer;

    /**
     * No argument is checked, so any of the three may arrive null from the builder.
     */
    @Builder
    public ConditionsOfUseAgreeRequest(String userId, String conditionsOfUseVer, String privacyPolicyVer) {
        this.userId = userId;
        this.conditionsOfUseVer = conditionsOfUseVer;
        this.privacyPolicyVer = privacyPolicyVer;
    }
}
