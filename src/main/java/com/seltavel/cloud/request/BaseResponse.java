/*
 * Holds the result code and message shared by the response types in this package, which extend it.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

public class BaseResponse
{
    @JsonName("result_code")
    private int resultCode;

    @JsonName("result_message")
    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
