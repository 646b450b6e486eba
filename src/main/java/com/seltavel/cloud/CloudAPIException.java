package com.seltavel.cloud;

import org.json.JSONObject;

/**
 * Unchecked exception carrying a server error code and the raw JSON response.
 */
public class CloudAPIException extends RuntimeException {
    /**
     * Known server error codes that callers compare against getCode().
     */
    public static final int OldCertificate = 5153;
    public static final int UUIDVerifyFailed = 5116;
    public static final int ExistingUser = 5102;

    /**
     * The 52xx codes cover phone-number proof failures, and 5210 marks an attempt-interval policy
     * violation.
     */
    public static final int PhoneNumberProofTransactionIncorrectAuthCode = 5201; // 본인인증 에러 (인증번호 불일치로 인한 인증 실패)
    public static final int PhoneNumberProofTransactionTimeout = 5202; // 본인인증 에러 (타임아웃으로 인한 인증 실패)
    public static final int PhoneNumberProofTransactionInProgress = 5203; // 본인인증 에러 (진행 중으로 인한 인증 실패)
    public static final int PhoneNumberProofTransactionAuthCodeInvalidated = 5204; // 본인인증 에러 (인증번호 만료로 인한 인증 실패)
    public static final int PhoneNumberProofIntervalPolicyViolation = 5210; // 본인인증 에러 (인증 시도 간격 정책 위반)

    public static final int NotRegisteredDevice = 5110;
    public static final int PinLock = 5180;

    public static final int ExpiredConnection = 5120;
    public static final int ExpiredAutoConnection = 5121;

    /**
     * The 54xx codes are usage-policy rejections: certificate, time, age, location and export.
     */
    public static final int NotAllowCert = 5400;
    public static final int NotAllowTime = 5402;
    public static final int StartEndTimeIsSame = 5403;
    public static final int NotAllowAge = 5404;
    public static final int NotAllowLocation = 5405;
    public static final int NotAllowExport = 5406;

    /* FDS 에러 코드 */
    public static final int FDSDetect = 6000;


    public final int code;
    /**
     * The response may be null if the caller passed null.
     */
    public final JSONObject response;

    public CloudAPIException(String message, int code, JSONObject response) {
        super(message);
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResponse() {
        return response;
    }
}
