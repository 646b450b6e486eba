package com.fendetra.fidota.db;

/**
 * One row of fido_auth_info: a registration of a user with its key handle and verification type.
 */
public class FidoAuthInfo {

    private String keyId;
    private String userName;
    private String keyHandle;
    private int authType;
    private String companyCode;
    private String certificate;
    private String passcodeInfoSeq;
    private String fingerprintInfoSeq;
    private String regDate;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    public void setKeyHandle(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getPasscodeInfoSeq() {
        return passcodeInfoSeq;
    }

    public void setPasscodeInfoSeq(String passcodeInfoSeq) {
        this.passcodeInfoSeq = passcodeInfoSeq;
    }

    public String getFingerprintInfoSeq() {
        return fingerprintInfoSeq;
    }

    public void setFingerprintInfoSeq(String fingerprintInfoSeq) {
        this.fingerprintInfoSeq = fingerprintInfoSeq;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
