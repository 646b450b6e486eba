package com.fendetra.android.common

/**
 * Screen or operation codes for the menu flows.
 */
object MenuConfig {

    // 인증서 교체 관련 (화면전환시 필요)
    const val ConnectPC = 915

    // Passcode 관련
    const val PasscodeCreation = 200 // 패스코드 생성
    /**
     * The passcode codes run 200 to 205 in steps of one, in the order create, confirm, modify,
     * confirm, operate, delete.
     */
    const val PasscodeCreationConfirm = 201 // 패스코드 생성 확인
    const val PasscodeModification = 202 // 패스코드 변경
    const val PasscodeModificationConfirm = 203 // 패스코드 변경 확인
    // 패스코드 변경 작업(페이지 전환시 필요) (PasscodeModification에서 변환)
    const val PasscodeModificationOperation = 204 // 패스코드 변경 작업
    /**
     * The per-certificate reset codes are 212 for passcode and 312 for pattern, which keeps them
     * apart from the 200 range.
     */
    const val PasscodeDeletion = 205 // 패스코드 삭제

    // 인증서 패스코드 오류 발생시 해당 인증서의 패스코드 초기화 관련
    const val InitPasscodeByCertErrorCount = 212

    // 패턴 관련
    // 시작시 로그인(패턴 초기화) 작업 (화면전환시 필요, 초기 화면으로 이동)
    // 페턴 설정 / 변경시 필요,
    const val InitRegistration = 111 // 페턴 인증 초기화
    // 인증서 패스코드 오류 발생시 해당 인증서의 패스코드 초기화 관련
    const val InitPatternByCertErrorCount = 312 // 패턴 인증 초기화
}
