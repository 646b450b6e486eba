/*
 * Response to RegisterUserRequest, exposing the user_id value on top of the base result.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

public class RegisterUserResponse extends BaseResponse {
    @JsonName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
