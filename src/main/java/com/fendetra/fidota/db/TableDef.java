package com.fendetra.fidota.db;

import android.provider.BaseColumns;

/**
 * Column and table names used to build SQL in DBHelper. The strings must stay the same as the
 * literal names in onUpgrade, which does not use these constants.
 */
public final class TableDef implements BaseColumns {

    /**
     * AUTH_TYPE, KEY_ID, USER_NAME, KEY_HANDLE, COMPANY_CODE and REG_DATE_TIME are NOT NULL, so an
     * insert must give all of them.
     */
    public static final class FidoAuthInfo extends BaseTable {
        public static final String TABLE_NAME = "fido_auth_info";
        public static final String KEY_ID = "key_id";                                                // 개별 키 고유 아이디
        public static final String USER_NAME = "user_name";                                             // 사용자 이름
        public static final String KEY_HANDLE = "key_handle";                                             // 키핸들
        public static final String AUTH_TYPE = "auth_type";                                             // 수행된 인증체의 정보
        public static final String COMPANY_CODE = "company_code";                                          // 회사 코드
        public static final String CERT = "cert";                                                   // 사용자 인증서
        /**
         * The constant is named PASSCODE, but the column stored is "pincode_info_seq", matching
         * the table name fido_pincode_info.
         */
        public static final String PASSCODE_INFO_SEQ = "pincode_info_seq";                                 // 핀코드 정보에 대한 고유 ID
        public static final String FINGERPRINT_INFO_SEQ = "fingerprint_info_seq";                            // 지문 정보에 대한 고유 ID
        public static final String REG_DATE_TIME = "reg_date_time";                                       // 등록 일자
    }

    public static final class FidoPatternInfo extends BaseTable {
        public static final String TABLE_NAME = "fido_pattern_info";
        public static final String SEQ = "seq";
        public static final String KEY = "key";                                                    // 유저가 인증수행한 것과 연계된 키
        public static final String USER_NAME = "user_name";                                                 // 사용자 인증 수행에 대한 LOGIN ID
        /**
         * These int constants are values, not column names. The pattern table has no pin_type
         * column to hold them.
         */
        public static final int PASSCODE_TYPE_TUI = 0;
        public static final int PASSCODE_TYPE_NORMAL_WORLD = 1;
        public static final String COMPANY_CODE = "company_code";                                              // 회사 코드
        public static final String USER_PURE_AUTH_ERROR_COUNT = "user_pure_auth_error_count";                      // 사용자 순수 패턴 에러 카운트
        public static final String USER_CERT_AUTH_ERROR_COUNT = "user_cert_auth_error_count";                      // 사용자 인증서 패턴 에러 카운트
        public static final String REG_DATE_TIME = "reg_date_time";                                           // 등록 일자
    }

    public static final class FidoVoiceInfo extends BaseTable {
        public static final String TABLE_NAME = "fido_voice_info";
        public static final String SEQ = "seq";
        public static final String USER_NAME = "user_name";                                             // 사용자 인증 수행에 대한 LOGIN ID
        public static final String USER_PURE_AUTH_ERROR_COUNT = "user_pure_auth_error_count";                      // 사용자 순수 음성 인증 에러 카운트
        public static final String USER_CERT_AUTH_ERROR_COUNT = "user_cert_auth_error_count";                      // 사용자 인증서 음성 인증 에러 카운트
        public static final String REG_DATE_TIME = "reg_date_time";                                       // 등록 일자
    }

    public static final class FidoFingerprintInfo extends BaseTable {
        public static final String TABLE_NAME = "fido_fingerprint_info";
        public static final String SEQ = "seq";
        public static final String USER_NAME = "user_name";                                             // 사용자 인증 수행에 대한 LOGIN ID
        public static final String FINGERPRINT_INDEX = "fingerprint_index";                                  // 디바이스 내 지문 인덱스
        public static final String FINGERPRINT_HASH_UUID = "fingerprint_hash_uuid";                             // 지문데이터 해쉬 고유 아이디
        public static final String USER_PURE_AUTH_ERROR_COUNT = "user_pure_auth_error_count";                      // 사용자 순수 지문 에러 카운트
        public static final String USER_CERT_AUTH_ERROR_COUNT = "user_cert_auth_error_count";                      // 사용자 인증서 지문 에러 카운트
        public static final String REG_DATE_TIME = "reg_date_time";                                       // 등록 일자
    }

    public static final class FidoPasscodeInfo extends BaseTable {
        public static final String TABLE_NAME = "fido_pincode_info";
        public static final String SEQ = "seq";
        public static final String KEY = "key";                                                    // 유저가 인증수행한 것과 연계된 키
        public static final String USER_NAME = "user_name";                                                 // 사용자 인증 수행에 대한 LOGIN ID
        public static final String PIN_TYPE = "pin_type";                                                   // 사용자 핀 타입
        /**
         * Values kept in the INTEGER pin_type column: 0 is TUI and 1 is normal world.
         */
        public static final int PASSCODE_TYPE_TUI = 0;
        public static final int PASSCODE_TYPE_NORMAL_WORLD = 1;
        public static final String COMPANY_CODE = "company_code";                                              // 회사 코드
        public static final String USER_PURE_AUTH_ERROR_COUNT = "user_pure_auth_error_count";                      // 사용자 패스코드 순수 인증 에러 카운트
        public static final String USER_CERT_AUTH_ERROR_COUNT = "user_cert_auth_error_count";                      // 사용자 패스코드 인증서 인증 에러 카운트
        public static final String REG_DATE_TIME = "reg_date_time";                                           // 등록 일자
    }

    /**
     * Gives each table class an "_id" constant. Only fido_auth_info really has an _id column; the
     * other tables use seq as their key.
     */
    private static class BaseTable implements BaseColumns {
        public static final String _ID = "_id";
    }
}
