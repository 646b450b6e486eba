package model;

import java.io.Serializable;

/**
 * The local certificate operations of ccia, put as the "CERT_OPERATION" extra. Written from its
 * callers: the screens branch on the ordinal (CertMoveActivity 1 to 4, UniSignResultHandler and
 * CertListActivity 2, 4, 5, 7, 8, 10, 14, 15, PasswordChangeActivity 14 and 16), so the order
 * is part of the type. The title names the screen and the logged function.
 */
public enum CertOperation implements Serializable {
    ISSUE("인증서 발급"),
    IMPORT_V1("인증서 가져오기"),
    EXPORT_V1("인증서 내보내기"),
    IMPORT_V2("인증서 가져오기 (인증번호)"),
    EXPORT_V2("인증서 내보내기 (인증번호)"),
    EXPORT_PFX("인증서 내보내기 (PFX)"),
    MANAGE("인증서 관리"),
    REVOKE("인증서 폐지"),
    UPDATE("인증서 갱신"),
    DELETE("인증서 삭제"),
    SIGN_PKCS7("전자서명"),
    VERIFY_CERT("인증서 검증"),
    LICENSE_INFO("라이선스 정보"),
    VERIFY_SIGN("서명 검증"),
    IDENTIFICATION("본인확인"),
    GET_VIDR("신원확인 정보"),
    CHANGE_PW("인증서 암호 변경"),
    SIMPLE_IDENTIFY("간편 본인확인"),
    BIOMETRIC_PASSWORD("생체인증 암호 등록"),
    IMPORT("인증서 가져오기");

    private final String title;

    CertOperation(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }
}
