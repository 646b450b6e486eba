/*
 * Mutable holder for one registered key record, with public fields and no checks.
 * FidoDbHelper.queryAuthInfo fills only keyId, userName, keyHandle and authType, so the other
 * fields stay null. toString renders the fields as one text block.
 */
package app.fido.storage;

public final class FidoAuthInfo {

    public int authType;
    public String companyCode;
    public String keyId;
    public String keyHandle;
    public String userName;
    public String certificate;
    public String passcodeInfoSeq;
    public String fingerprintInfoSeq;
    public String regDate;

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder("FidoAuthInfo{keyId='");
        sb.append(keyId);
        sb.append("', userName='");
        sb.append(userName);
        sb.append("', companyCode='");
        sb.append(companyCode);
        sb.append("', passcodeInfoSeq='");
        sb.append(passcodeInfoSeq);
        sb.append("', fingerprintInfoSeq='");
        sb.append(fingerprintInfoSeq);
        // fingerprintUUID and fingerprintIndex are fixed text here, not fields, so they print the
        // same for every instance.
        sb.append("', fingerprintUUID='null', regDate='");
        sb.append(regDate);
        sb.append("', fingerprintIndex=0, authType=");
        sb.append(authType);
        sb.append("',\n");
        sb.append("keyHandle='");
        sb.append(keyHandle);
        sb.append("',\n");
        sb.append("certificate='");
        sb.append(certificate);
        sb.append("}");
        return sb.toString();
    }
}
