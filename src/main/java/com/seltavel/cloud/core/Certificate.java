/*
 * Wraps raw certificate bytes: the constructor parses them with X509Util and stores a Sha1 digest
 * of them, and most getters delegate to that parser instance. Some getters also store their latest
 * result in public fields such as issuerName, policyNum and userNotice. Several turn parser
 * failures into fallback values ("null", "unknown oid" or null) instead of throwing.
 */
package com.seltavel.cloud.core;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Certificate {
    public byte[] certBytes;
    public String issuerName;
    public String subjectName;
    /**
     * Digest of the whole certBytes array, computed once in the constructor and shown by
     * getCertHashHex.
     */
    public byte[] certHash;

    public byte[] userNotice;
    public String policyNum;
    public X509Util x509Util = null;

    /**
     * Any exception from X509Util or the digest propagates from the constructor, so no instance
     * exists without a parser.
     */
    public Certificate(byte[] certBytes) throws Exception {
        this.certBytes = certBytes;
        x509Util = new X509Util(certBytes);

        //인증서 hash값
        Sha1 sha1 = new Sha1();
        certHash = sha1.digest(certBytes);
    }

    public byte[] getCertByteArray() {
        return certBytes;
    }

    public String getIssuerName() {
        try {
            // On UnsupportedEncodingException the result is the four-letter string "null", not a
            // null reference.
            issuerName = x509Util.getIssuerOrg();
        } catch (UnsupportedEncodingException e) {
            issuerName = "null";
        }
        return issuerName;
    }

    public String getIssuerOrg() {
        return getIssuerName();
    }

    public String getIssuerCn() {
        // CN=KISA RootCA 1, OU=..., O=KISA, C=KR
        issuerName = x509Util.getIssuerDn();
        // Takes the first comma-separated component and returns the text after its first '='; for
        // example, "CN=Test CA, O=Org" gives "Test CA". A first component without '=' throws
        // ArrayIndexOutOfBoundsException, and a value containing a comma or '=' is cut at that
        // character.
        String[] arrIssuer = issuerName.split("\\,");
        //첫번째 파트와  =으로 스플릿
        String[] arrCN = arrIssuer[0].split("\\=");
        return arrCN[1];
    }

    public String getIssuerDn() {
        return x509Util.getIssuerDn();
    }

    public String getSubjectName() {
        subjectName = x509Util.getSubjectNameOnly();
        // Round-trips through the platform default charset, so characters it can't encode are
        // replaced.
        String strTmp = new String(subjectName.getBytes());
        return strTmp;
    }

    public byte[] getOIDBytes() {
        return x509Util.getOIDBytes();
    }

    public String getOID() {
        return x509Util.getOID();
    }

    public String getOID(byte[] oid) {
        return x509Util.getOID(oid);
    }

    public String getPublicKey_HexUpper() {
        return Hex.encodeUpper(x509Util.getSubjectPublicKey_ByteArray());
    }

    public String getPublicKey_HexLow() {
        return Hex.encodeLower(x509Util.getSubjectPublicKey_ByteArray());
    }

    public byte[] getPublicKey() {
        return x509Util.getSubjectPublicKey_ByteArray();
    }

    public String getCertHashHex() {
        // Spaces produced by Hex.encodeLowerSpace become colons.
        return Hex.encodeLowerSpace(certHash).replace(' ', ':');
    }

    public boolean isGPKI() throws Exception {
        // Parses certBytes again with a new X509Util instead of using x509Util, so parse errors
        // surface here as a checked Exception.
        X509Util xu = new X509Util(certBytes);
        return xu.isGPKI();
    }

    public String getSignatureAlgorithm() {
        return x509Util.getSignatureAlgorithm();
    }

    public String getSerialNumberHex() {
        return x509Util.getSerialNumberHex();
    }

    public String getSerialNumberInt() {
        return x509Util.getSerialNumberInt();
    }

    public String getVersion() {
        return x509Util.getVersion();
    }

    public byte[] getVidMsg() {
        return x509Util.getVidMsg();
    }

    public String getNotBefore() {
        return x509Util.getNotBefore();
    }

    public String getNotAfter() {
        return x509Util.getNotAfter();
    }

    public String getSubjectDn() {
        return x509Util.getSubjectDn();
    }

    public String conversionBMPString(byte[] binary) {
        if (binary == null) {
            return "";
        }
        String data = "";
        // Reads big-endian 16-bit code units and ignores an odd trailing byte, so {0x00, 0x41,
        // 0x42} gives "A".
        char[] dataChar = new char[binary.length / 2];
        int count = 0;
        while (count != dataChar.length) {
            dataChar[count] = (char) (((binary[2 * count] << 8) & 0xFF00) | (binary[2 * count + 1] & 0xFF));
            count++;
        }
        data = new String(dataChar);
        return data;
    }

    public String getPolicyNumString() {
        try {
            policyNum = x509Util.getPolicyNumString();
        } catch (Exception e) {
            policyNum = "unknown oid";
        }
        return policyNum;
    }

    public byte[] getUserNotice() {
        try {
            userNotice = x509Util.getUserNotice();
        } catch (Exception e) {
            userNotice = null;
        }
        return userNotice;
    }

    public String getUserNoticeStr() {
        try {
            userNotice = x509Util.getUserNotice();
        } catch (Exception e) {
            userNotice = null;
        }
        // A failed read leaves userNotice null, and conversionBMPString maps null to an empty
        // string.
        return conversionBMPString(userNotice);
    }

    //인증서 유효기간 확인
    public boolean isExpired() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // An expiry exactly equal to the current instant counts as expired.
        return !x509Util.getExpirationDate().after(now);
    }

    //만료 된 경우 : -1, 만료일까지 30일 넘게 남은 경우 : 1, 30일 이내인 경우 : 0
    public int isExpiredTime() {
        Calendar expTime = x509Util.getExpirationDate();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        long result = expTime.getTimeInMillis() - now.getTimeInMillis();

        if (result < 0) {
            return -1;
        } else if (result > 30L * 1000L * 60L * 60L * 24L) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getExpiredTime() {
        Calendar expTime = x509Util.getExpirationDate();
        // The Calendar's instant is formatted in the default time zone, so the printed day can
        // differ from the UTC day near midnight.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(expTime.getTime());
    }

    public boolean isValidFormat() {
        // The format counts as valid only when both DN getters return without throwing; their
        // values are discarded.
        try {
            getIssuerDn();
            getSubjectDn();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
