package com.fendetra.fidota.error;

/**
 * Error codes of FidoResult; NO_ERROR (0) is success.
 */
public class FidoErrorDefine {

    public enum ErrorCode {
        NO_ERROR(0),
        UNKNOWN_ERROR(1),
        BAD_FIDO_PROTOCOL_ERROR(2),
        NO_SUITABLE_AUTHENTICATOR(3),
        FIDO_LICENSE_CHECK_ERROR(4),
        CANCELED_TO_AUTHENTICATION_ERROR(5),
        IS_FAILED_FIDO_REGISTRATION_ERROR(6),
        IS_FAILED_FIDO_AUTHENTICATION_ERROR(7),
        UNTRUSTED_FACET_ID(8),
        IS_NOT_TRY_FINGERPRINT_AUTHENTICATE(9),
        IS_FAILED_AUTHENTICATION_PINCODE_ERROR(10),
        UAF_REQUEST_COUNT_IS_EMPTY(11),
        UAF_REQUEST_POLICY_IS_EMPTY(12),
        UAF_REQUEST_POLICY_ACCEPTED_IS_EMPTY(13),
        LT_BIO_INFO_HAS_BEEN_CHANGED(14),
        AT_BIO_INFO_HAS_BEEN_CHANGED(15),
        IS_NOT_SUPPORTED_FIDO_DEVICE(16),
        IS_ALREADY_REGISTERED_USER(17),
        IS_NOT_REGISTERED_USER(18),
        WORKED_FINGERPRINT_TIME_LOCK(19),
        DB_INSERT_ERROR(20),
        DB_DELETE_ERROR(21),
        BAD_BIO_TYPE_ERROR(22);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
