package com.fendetra.fidota.db;

/**
 * One row of fido_pattern_info: the pattern key and the encrypted failure counters.
 */
public class FidoPatternInfo {

    private String key;
    private String pureAuthErrorCount;
    private String certAuthErrorCount;
    private String regDate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPureAuthErrorCount() {
        return pureAuthErrorCount;
    }

    public void setPureAuthErrorCount(String pureAuthErrorCount) {
        this.pureAuthErrorCount = pureAuthErrorCount;
    }

    public String getCertAuthErrorCount() {
        return certAuthErrorCount;
    }

    public void setCertAuthErrorCount(String certAuthErrorCount) {
        this.certAuthErrorCount = certAuthErrorCount;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
