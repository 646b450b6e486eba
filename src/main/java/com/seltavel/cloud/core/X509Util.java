/*
 * Extends the certificate parser with accessors that render its parsed fields as strings, raw
 * bytes and calendars. The byte[] constructor parses through the parent and then keeps its own
 * copy of the input for getCert. Names are rendered in the order cn, ou (last stored first), o, c,
 * using the separator and prefix fields. Validity times go through parseDate and then formatDate.
 * OIDs are turned into dotted text by getOID, and the policy and alternative-name getters read
 * through the extensions object, which dOptional creates only when the certificate carries a [3]
 * element.
 */
package com.seltavel.cloud.core;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class X509Util extends X509 {
    /**
     * getDn, getDnUtf8 and getDnByteArray place separator between parts; only getDnByteArray uses
     * the prefix fields, while the string forms use literal prefixes.
     */
    public String separator = ",";
    public String cnPrefix = "cn=";
    public String ouPrefix = "ou=";
    public String oPrefix = "o=";
    public String cPrefix = "c=";
    public byte[] cert = null;
    public X509Util(byte[] cert) throws Exception {
        super(cert);
        // The copy keeps later changes to the caller's array out of what getCert returns.
        this.cert = new byte [cert.length];
        System.arraycopy(cert, 0, this.cert, 0, cert.length);
    }

    public X509Util() {
        super();
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added: January, stored as 0, is passed on as 1.
     */
    public final String formatDate(Calendar cal)
    {
        return Util.TranslateDate(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1),
                cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /**
     * The extensions object must exist; a certificate without a policies extension yields an empty
     * string.
     */
    public String getOID() {
        if(extensions.certificatePolicies == null)
            return "";

        byte[] oid = extensions.certificatePolicies.certPolicyId;

        return getOID(oid);
    }

    /**
     * Entries are emitted from the last stored ou to the first, each followed by the separator,
     * including the final one: two entries A then B give "ou=B,ou=A,".
     */
    public String getOu(X501Name name, String separator) {
        StringBuffer rtnVal = new StringBuffer();

        for (int i = name.ouCount - 1; i >= 0; i--) {
            rtnVal.append("ou=" + new String(name.ou[i]) + separator);
        }

        return rtnVal.toString();
    }

    /**
     * Starting at index 1, decodes base-128 subidentifiers of one to four bytes and appends each
     * to the fixed prefix "1.2". Only bytes from index 1 on are decoded. For example 0x83 0x0C
     * gives 3 and 12, then 12 + (3 << 7) = 396, so the result becomes "1.2.396". The last byte
     * must have its high bit clear.
     */
    public String getPolicyNumString() throws Exception {
        String policy_num_string = "";
        if(extensions.certificatePolicies == null)
            return "";

        if(extensions.certificatePolicies.certPolicyId == null)
            return "";

        byte[] data = extensions.certificatePolicies.certPolicyId;

        byte[] buffer = new byte [64];
        int buffPoint = 0;

        policy_num_string = "1.2";

        int i = 1;
        while (i != data.length) {
            String temp = "";
            temp = policy_num_string + '.';
            int retValue = 0;
            int repeatcount = 0;

            // buffPoint stays 0, so every subidentifier reuses the first slots of the buffer.
            buffer[buffPoint] = (byte)(data[i] & 0x7f);
            i++;

            if ((data[i-1] & 0x80) == 0x80) {
                buffer[buffPoint+1] = (byte)(data[i] & 0x7f);
                i++;

                if ((data[i-1] & 0x80) == 0x80) {
                    buffer[buffPoint+2] = (byte)(data[i] & 0x7f);
                    i++;

                    if ((data[i-1] & 0x80) == 0x80) {
                        buffer[buffPoint+3] = (byte)(data[i] & 0x7f);
                        i++;

                        repeatcount = 4;

                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*0));
                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*1));
                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*2));
                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*3));
                    } else {
                        repeatcount = 3;

                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*0));
                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*1));
                        retValue += (buffer[buffPoint+(--repeatcount)] << (7*2));
                    }
                } else {
                    repeatcount = 2;

                    retValue += (buffer[buffPoint+(--repeatcount)] << (7*0));
                    retValue += (buffer[buffPoint+(--repeatcount)] << (7*1));
                }
            } else {
                retValue += (buffer[buffPoint] << (7*0));
            }

            policy_num_string = temp;
            policy_num_string += Integer.toString(retValue);
        }

        return policy_num_string;
    }

    /**
     * Same ordering as getOu with a comma, but the trailing comma is removed; with no ou entries
     * the result is empty.
     */
    public String getSubjectOu() {
        StringBuffer rtnVal = new StringBuffer();

        for (int i = subject.ouCount - 1; i >= 0; i--) {
            rtnVal.append("ou=" + new String(subject.ou[i]) + ",");

        }

        String result = rtnVal.toString();
        if (result.length() > 0)
            result = result.substring(0,result.length()-1);
        return result;
    }



    /**
     * Reads fixed-position two-digit fields from the ASCII time, so seconds must be present; a
     * 13-character UTCTime takes year from positions 0–2 and month from 2–4. The calendar is in
     * UTC.
     */
    public final Calendar parseDate(byte[] date)
    {
        Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String dateStr = new String(date);
        // A GeneralizedTime (YYYYMMDDhhmmssZ) has two more year digits than a UTCTime
        // (YYMMDDhhmmssZ). UTCTime years are fixed to 2000 to 2099; the two-digit year is never
        // mapped to 19xx. Milliseconds are not cleared and keep whatever the current time has.
        int y = dateStr.length() > 13 ? 2 : 0;
        tempCal.set(Integer.parseInt(dateStr.substring(0, 2+y))+(y == 0 ? 2000 : 0),
                Integer.parseInt(dateStr.substring(2+y, 4+y))-1,
                Integer.parseInt(dateStr.substring(4+y, 6+y)),
                Integer.parseInt(dateStr.substring(6+y, 8+y)),
                Integer.parseInt(dateStr.substring(8+y, 10+y)),
                Integer.parseInt(dateStr.substring(10+y, 12+y)));

        return tempCal;
    }

    /**
     * Standard base-128 OID decoding: each byte adds 7 bits and a set high bit means the
     * subidentifier continues. The first finished subidentifier is split into two arcs, so 0x2A,
     * which is 42, becomes "1.2".
     */
    public String getOID(byte[] oid) {
        byte[] bOID = oid;
        StringBuffer sbDN = new StringBuffer();
        boolean first = true;
        long value = 0L;
        BigInteger bigValue = null;
        for (int i = 0; i != bOID.length; i++) {
            byte b = bOID[i];
            // Below 2^55, multiplying by 128 stays within a long, so larger subidentifiers move to
            // BigInteger; the first-arc split happens only in this branch.
            if (value < 0x80000000000000L) {
                value = value * 128L + (b & 0x7f);
                if ((b & 0x80) != 0) {
                    continue;
                }

                // the first subidentifier encodes the first two arcs
                if (first) {
                    int firstArc = (int) value / 40;
                    if (firstArc == 0) {
                        sbDN.append('0');
                    } else if (firstArc == 1) {
                        sbDN.append('1');
                        value -= 40L;
                    } else {
                        sbDN.append('2');
                        value -= 80L;
                    }
                    first = false;
                }

                sbDN.append('.');
                sbDN.append(value);
            } else {
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }
                bigValue = bigValue.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) != 0) {
                    continue;
                }

                sbDN.append('.');
                sbDN.append(bigValue);
                bigValue = null;
            }
            value = 0L;
        }

        return sbDN.toString();
    }

    /**
     * Every entry is followed by separator2, including the last one.
     */
    public String getOu(X501Name name, String separator1, String separator2) throws UnsupportedEncodingException {
        StringBuffer rtnVal = new StringBuffer();

        for (int i = name.ouCount - 1; i >= 0; i--) {
            rtnVal.append("ou=" + new String(name.ou[i]) + separator2);
        }

        return rtnVal.toString();
    }

    /**
     * Result is getOu over the subject with separator2 after each entry.
     */
    public String getSubjectOu(String separator1, String separator2) throws UnsupportedEncodingException{
        return getOu(subject, separator2);
    }

    /**
     * The result has a comma after each entry.
     */
    public String getSubjectOu(String separator) throws UnsupportedEncodingException {
        return getOu(subject,separator,",");
    }

    public byte[] getCert()
    {
        return cert;
    }

    public byte[] getCn(X501Name name) throws UnsupportedEncodingException{
        byte[] result = name.cn;
        return result;
    }
    /**
     * The cn bytes are decoded with the platform default charset.
     */
    public String getCname(X501Name name) throws UnsupportedEncodingException{
        byte[] reslt = getCn(name);
        return new String(reslt);
    }

    /**
     * Each present part gets the separator. When c is missing, the trailing separator is cut
     * instead, so cn=A, o=B and no c give "cn=A,o=B". l and st follow with a leading separator, st
     * under the prefix "s=".
     */
    public String getDn(X501Name name) {
        StringBuffer rtnVal = new StringBuffer();

        // cn, o and c are left out when the name lacks them; l and st are optional too.
        if (name.cn != null)
            rtnVal.append("cn=" + new String(name.cn) + separator);

        for (int i = name.ouCount - 1; i >= 0; i--) {
            rtnVal.append("ou=" + new String(name.ou[i]) + separator);
        }

        if (name.o != null)
            rtnVal.append("o=" + new String(name.o) + separator);
        if (name.c != null)
            rtnVal.append("c=" + new String(name.c));
        else if (rtnVal.length() > 0)
            rtnVal.setLength(rtnVal.length() - separator.length());

        if (name.l != null) {
            rtnVal.append(separator + "l=" + new String(name.l));
        }

        if (name.st != null) {
            rtnVal.append(separator + "s=" + new String(name.st));
        }

        return rtnVal.toString();
    }

    /**
     * Name values are written as raw bytes with no charset conversion. cn, o and c must be
     * non-null because each is written unconditionally.
     */
    public byte[] getDnByteArray(X501Name name) throws UnsupportedEncodingException{

        int i=0;
        ByteArrayOutputStream rtnVal = new ByteArrayOutputStream();

        rtnVal.write(cnPrefix.getBytes(), 0, cnPrefix.getBytes().length);
        rtnVal.write(name.cn, 0, name.cn.length);
        rtnVal.write(separator.getBytes(), 0, separator.getBytes().length);

        for (i = name.ouCount - 1; i >= 0; i--) {
            rtnVal.write(ouPrefix.getBytes(), 0, ouPrefix.getBytes().length);
            rtnVal.write(name.ou[i], 0, name.ou[i].length);
            rtnVal.write(separator.getBytes(), 0, separator.getBytes().length);
        }

        rtnVal.write(oPrefix.getBytes(), 0, oPrefix.getBytes().length);
        rtnVal.write(name.o, 0, name.o.length);
        rtnVal.write(separator.getBytes(), 0, separator.getBytes().length);
        rtnVal.write(cPrefix.getBytes(), 0, cPrefix.getBytes().length);
        rtnVal.write(name.c, 0, name.c.length);

        return rtnVal.toByteArray();
    }

    /**
     * Values are decoded as UTF-8; cn, o and c must all be present.
     */
    public String getDnUtf8(X501Name name) throws UnsupportedEncodingException {
        StringBuffer rtnVal = new StringBuffer();

        rtnVal.append("cn=" + new String(name.cn, "UTF-8") + separator);

        for (int i = name.ouCount - 1; i >= 0; i--) {
            rtnVal.append("ou=" + new String(name.ou[i], "UTF-8") + separator);
        }

        rtnVal.append("o=" + new String(name.o, "UTF-8") + separator);
        rtnVal.append("c=" + new String(name.c, "UTF-8"));

        return rtnVal.toString();
    }

    /**
     * Both dates come from parseDate on the raw validity bytes and so are UTC calendars.
     */
    public Calendar getExpirationDate()
    {
        return parseDate(notAfter);
    }
    public Calendar getIssuedDate()
    {
        return parseDate(notBefore);
    }

    public byte[] getIssuerDer() {
        return issuerDer;
    }

    public String getIssuerDn() {
        String rtnval = getDn(this.issuer);
        return rtnval;
    }

    /**
     * A charset failure gives null rather than an exception.
     */
    public byte[] getIssuerDnByteArray() {
        byte[] rtnval = null;
        try {
            rtnval = getDnByteArray(this.issuer);
            return rtnval;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getIssuerDnUtf8() {
        try {
            return getDnUtf8(this.issuer);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getIssuerOrg() throws UnsupportedEncodingException {
        return getOrg(issuer);
    }

    /**
     * Moves the same instant into a default-time-zone calendar before formatting, so the text
     * shows local time rather than UTC.
     */
    public String getNotAfter() {
        Calendar temp = parseDate(notAfter);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(temp.getTimeInMillis());
        return formatDate(result);
    }

    public String getNotBefore() {
        Calendar temp = parseDate(notBefore);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(temp.getTimeInMillis());
        return formatDate(result);
    }

    /**
     * Both extensions and its policies entry must be non-null here.
     */
    public byte[] getOIDBytes() {
        return extensions.certificatePolicies.certPolicyId;
    }

    public String getOrg(X501Name name) throws UnsupportedEncodingException {
        String org = new String(name.o);

        return org;
    }

    public Pkcs1PublicKey getPkcs1PublicKey() throws Exception {
        return new Pkcs1PublicKey(subjectPublicKeyDer);
    }

    /**
     * Hex-encodes the raw policy identifier content through Hex.encodeLowerSpace.
     */
    public String getPolicyCode() {
        if(extensions.certificatePolicies == null)
            return "";
        return Hex.encodeLowerSpace(extensions.certificatePolicies.certPolicyId);
    }
    public byte[] getSerialNumberDer() {
        return serialNumberDer;
    }

    public String getSerialNumberHex() {
        return Hex.encodeLowerSpace(serialNumberBytes);
    }

    /**
     * Decimal text of the int form captured by dSerialNumber.
     */
    public String getSerialNumberInt() {
        return new String("" + serialNumberInt);
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public byte[] getSubjectAltName()
    {
        return  extensions.subjectAltName;
    }
    public byte[] getSubjectDer() {
        return subjectDer;
    }

    public String getSubjectDn() {

        String rtnval = getDn(this.subject);
        return rtnval;
    }

    public byte[] getSubjectDnByteArray() {
        byte[] rtnval = null;
        try {
            rtnval = getDnByteArray(this.subject);
            return rtnval;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getSubjectDnUtf8() {
        try {
            return getDnUtf8(this.subject);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getSubjectNameOnly() {
        if(subject.cn == null)
            return "";

        return new String(subject.cn);
    }

    public String getSubjectOrg() throws UnsupportedEncodingException {
        return getOrg(this.subject);
    }

    public String getSubjectPublicKey() {
        String subjectPublicKey = Hex.encodeLowerSpace(subjectPublicKeyDer);
        return subjectPublicKey;
    }

    public byte[] getSubjectPublicKeyDer() {
        return subjectPublicKeyDer;
    }

    public byte[] getSubjectPublicKey_ByteArray()
    {
        return subjectPublicKeyDer;
    }

    public byte[] getUserNotice()
    {
        if(extensions.certificatePolicies == null)
            return null;

        return extensions.certificatePolicies.bmpString;
    }
    public String getVersion() {
        return new String("V" + version);
    }
    /**
     * Returns the last 20 bytes of subjectAltName for SHA-1 and the last 32 for SHA-256, decided
     * by reference comparison with the constants dSignature assigns. Any other algorithm gives an
     * empty array. A 40-byte value under SHA-256 yields bytes 8 through 39, so the value must be
     * at least that long.
     */
    public byte[] getVidMsg()
    {
        int vidLen = 0;
        byte[] vidMsg = getSubjectAltName();
        if(vidMsg == null)
            return "".getBytes();

        if(getSignatureAlgorithm() == SignatureAlgorithmShaRsa)
            vidLen = 20;
        else if(getSignatureAlgorithm() == SignatureAlgorithmSha256Rsa)
            vidLen = 32;
        else
            vidLen = 0;

        byte [] rtnVal = new byte[vidLen];
        System.arraycopy(vidMsg,vidMsg.length - vidLen,rtnVal,0,vidLen);

        return rtnVal;
    }

    /**
     * True only when the issuer organization exactly matches one of four fixed strings, case
     * included; a charset failure while reading it gives false.
     */
    public boolean isGPKI() {
        String issuerOrg;
        try {
            issuerOrg = getIssuerOrg();

            if (issuerOrg.equals("Private of Korea") || issuerOrg.equals("Government of Korea") ||
                issuerOrg.equals("Republic of Korea") || issuerOrg.equals("Public of Korea")) {
            return true;

            } else {
                return false;
            }

        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }
}
