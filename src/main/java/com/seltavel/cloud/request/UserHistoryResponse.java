/*
 * Response holding an array of UserHistory entries under key "user_history", read through a
 * getter.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.UserHistory;

import lombok.Getter;

public class UserHistoryResponse extends BaseResponse {
    @Getter
    @JsonName("user_history")
    private UserHistory[] history;
}
