/*
 * Parses a DER-encoded X.509 certificate into public fields by walking the byte array with a
 * running offset. Each d* method takes the source array and a start offset, decodes one element,
 * stores what it found, and returns the number of bytes it consumed; the caller adds that to its
 * own offset. CerificateStructure steps into the outer SEQUENCE, then runs dTBSCertificate, the
 * signature algorithm and the signature value in that order. dTBSCertificate calls the field
 * parsers in the fixed order of the TBS structure, so every parser expects to start exactly on its
 * element's first byte.
 */
package com.seltavel.cloud.core;

public class X509 {
    public int version;
    public int serialNumberInt;
    public byte[] serialNumberBytes;
    public byte[] serialNumberDer;
    public X501Name issuer;
    public byte[] issuerDer;
    public byte[] notBefore;
    public byte[] notAfter;
    public X501Name subject;
    public byte[] subjectDer;
    public byte[] publicKeyAlgorithm;
    public byte[] subjectPublicKeyDer;
    public byte[] issuerUniqueID;
    public byte[] subjectUniqueID;
    public X509Extension extensions;
    public String signatureAlgorithm;
    public byte[] signatureValue;

    public static final String SignatureAlgorithmShaRsa = "sha1RSA";
    public static final String SignatureAlgorithmSha256Rsa = "sha256RSA";
    public static final String SignatureAlgorithmMd5Rsa = "md5RSA";

    /**
     * Parsing happens inside the constructor, so any decoding error escapes as an exception and no
     * object is returned.
     */
    public X509(byte [] cert) throws Exception {
        // The marker stays in place until dSignature replaces it while the TBS part is read.
        this.signatureAlgorithm = "empty";
        CerificateStructure(cert);
    }

    public X509() {
        this.signatureAlgorithm = "empty";
    }
    /**
     * Only the header of the outer SEQUENCE is consumed (der.ret, not der.len), so the next offset
     * lands on the first byte of the TBS certificate. The final offset is not compared with
     * src.length.
     */
    public void CerificateStructure(byte[] src) throws Exception {
        int index = 0;

        DerType der = Der.dSEQUENCE(src, index);
        index += der.ret;
        der = null;

        index += dTBSCertificate(src, index);

        index += dSignatureAlgorithm(src, index); 
        index += dSignatureValue(src, index);
    }


    /**
     * The Name is copied verbatim into issuerDer over getNameLen bytes, the same span the offset
     * then skips, so that length must cover the whole encoded element.
     */
    public int dIssuer(byte[] src, int i) throws Exception
    {
        int index = i;

        issuer = new X501Name(src, index);

        issuerDer = new byte [issuer.getNameLen()];
        System.arraycopy(src, index, issuerDer, 0, issuer.getNameLen());

        index += issuer.getNameLen();

        index -= i;
        return index;
    }

    /**
     * The consumed count is whatever the BIT STRING decoder reports in ret; only the decoded
     * content (len bytes of dest) is kept.
     */
    public int dIssuerUniqueID(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType rtnType = Der.dBITSTRING(src, index);
        index += rtnType.ret;
        issuerUniqueID = new byte [rtnType.len];
        System.arraycopy(rtnType.dest, 0, issuerUniqueID, 0, rtnType.len);
        rtnType = null;

        index -= i;
        return index;
    }

    /**
     * Reads one context-specific header and dispatches on its tag number: 1 and 2 are the unique
     * IDs, 3 is the extensions block, and any other tag throws. X509Extension reports its own
     * consumed length through ret.
     */
    public int dOptional(byte[] src, int i) throws Exception
    {
        int index = i;
        DerType der = Der.dCONTEXTSPECIFIC(src, index);
        index += der.ret;

        if (der.spec == 1) {
            index += dIssuerUniqueID(src, index);
        } else if (der.spec == 2) {
            index += dSubjectUniqueID(src, index);
        } else if (der.spec == 3) {
            extensions = new X509Extension(src, index);
            index += extensions.ret;
        } else {
            throw new Exception("Invalid Tag");
        }

        der = null;

        index -= i;
        return index;
    }

    /**
     * serialNumberDer receives the exact span the INTEGER decoder consumed, copied from the
     * original offset, beside the content bytes and their int form.
     */
    public int dSerialNumber(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType der = Der.dINTEGER(src, index);

        serialNumberBytes = der.dest;
        serialNumberInt = der.num;
        index += der.ret;

        index -= i;
        der = null;

        serialNumberDer = new byte [index];
        System.arraycopy(src, i, serialNumberDer, 0, index);

        return index;
    }

    /**
     * Compares the bytes at the offset with each known encoding over that encoding's full length
     * and, on a match, skips exactly that many bytes. Anything else is labelled "Unknown" and
     * skipped as a SEQUENCE, header plus content.
     */
    public int dSignature(byte[] src, int i) throws Exception
    {
        int index = i;

        if(Der.byteCompare(Oid.SHA1WithRSAEncryption, 0, src, i, 
                    Oid.SHA1WithRSAEncryption.length) == 0) 
        {

            signatureAlgorithm = SignatureAlgorithmShaRsa;
            index += Oid.SHA1WithRSAEncryption.length;
        }
        else if(Der.byteCompare(Oid.SHA256WithRSAEncryption, 0, src, i, 
                    Oid.SHA256WithRSAEncryption.length) == 0) 
        {

            signatureAlgorithm = SignatureAlgorithmSha256Rsa;
            index += Oid.SHA256WithRSAEncryption.length;
        }else if(Der.byteCompare(Oid.MD5WithRSAEncryption, 0, src, i, 
                    Oid.MD5WithRSAEncryption.length) == 0) 
        {

            signatureAlgorithm = SignatureAlgorithmMd5Rsa;
            index += Oid.MD5WithRSAEncryption.length;
        }
        else
        {
            signatureAlgorithm = "Unknown";
            DerType der  = Der.dSEQUENCE(src, i);
            index += der.ret + der.len;
        }

        index -= i;
        return index;
    }

    /**
     * Skips the outer signature AlgorithmIdentifier without storing anything; signatureAlgorithm
     * keeps the value dSignature read inside the TBS part. Every non-matching encoding is skipped
     * as a whole SEQUENCE.
     */
    public int dSignatureAlgorithm(byte[] src, int i) throws Exception {
        int index = i;

        if(Der.byteCompare(Oid.SHA1WithRSAEncryption, 0, src, i,
                    Oid.SHA1WithRSAEncryption.length) == 0)
        {

            index += Oid.SHA1WithRSAEncryption.length;
        }
        else
        {
            DerType der  = Der.dSEQUENCE(src, i);
            index += der.ret + der.len;

        }

        index -= i;
        return index;
    }

    /**
     * The decoded content of the BIT STRING becomes signatureValue; this is the last element read
     * from the certificate.
     */
    public int dSignatureValue(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType rtnType = Der.dBITSTRING(src, index);
        index += rtnType.ret;
        signatureValue = new byte [rtnType.len];
        System.arraycopy(rtnType.dest, 0, signatureValue, 0, rtnType.len);
        rtnType = null;

        index -= i;
        return index;
    }

    /**
     * Works the same way as dIssuer: the raw Name span is kept in subjectDer and skipped.
     */
    public int dSubject(byte[] src, int i) throws Exception
    {
        int index = i;
        
        subject = new X501Name(src, index);

        subjectDer = new byte [subject.getNameLen()];
        System.arraycopy(src, index, subjectDer, 0, subject.getNameLen());

        index += subject.getNameLen();

        index -= i;
        return index;
    }

    /**
     * Steps into the SubjectPublicKeyInfo SEQUENCE and then into its AlgorithmIdentifier SEQUENCE,
     * keeping the OID content and the BIT STRING content.
     */
    public int dSubjectPublicKeyInfo(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType der  = Der.dSEQUENCE(src, index);

        index += der.ret;
        
        der = Der.dSEQUENCE(src, index);
        index += der.ret; 
        // The end of the AlgorithmIdentifier is computed before the OID is read, so any parameters
        // after the OID are jumped over when the BIT STRING is located.
        int bitString = index + der.len; 
       
        DerType rtnType = Der.dOBJECTIDENTIFIER(src, index);
        index += rtnType.ret;
        publicKeyAlgorithm = new byte [rtnType.len];
        System.arraycopy(rtnType.dest, 0, publicKeyAlgorithm, 0, rtnType.len);
        rtnType = null;

        index = bitString;
        rtnType = Der.dBITSTRING(src, index);
        index += rtnType.ret;
        subjectPublicKeyDer = new byte [rtnType.len];
        System.arraycopy(rtnType.dest, 0, subjectPublicKeyDer, 0, rtnType.len);
        rtnType = null;

        index -= i;
        return index;
    }

    public int dSubjectUniqueID(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType rtnType = Der.dBITSTRING(src, index);
        index += rtnType.ret;
        subjectUniqueID = new byte [rtnType.len];
        System.arraycopy(rtnType.dest, 0, subjectUniqueID, 0, rtnType.len);
        rtnType = null;

        index -= i;
        return index;
    }

    /**
     * Only the TBS SEQUENCE header is consumed; its content length der.len bounds the optional
     * trailing elements below.
     */
    public int dTBSCertificate(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType der  = Der.dSEQUENCE(src, index);

        index += der.ret;

        // 0xa0 is the constructed context-specific [0] wrapper of the version; without it the
        // certificate is taken as version 1.
        if ((src[index] & 0xff) == 0xa0) {
            index += dVersion(src, index);
        } else {
            //version not exist
            version = 1;
        }

        index += dSerialNumber(src, index);

        index += dSignature(src, index);

        index += dIssuer(src, index);

        index += dValidity(src, index);

        index += dSubject(src, index);

        index += dSubjectPublicKeyInfo(src, index);

        // Up to three optional elements are read, each only while the bytes consumed from the TBS
        // start, header included, are fewer than der.len. Each is dispatched by its own tag, so
        // the order among them is not enforced.
        if(index-i < der.len)
            index += dOptional(src, index);

        if(index-i < der.len)
            index += dOptional(src, index);

        if(index-i < der.len)
            index += dOptional(src, index);

        index -= i;
        return index;
    }

    /**
     * Accepts tag 0x17 or 0x18 with a single length byte and returns only the content. The caller
     * advances by content length plus 2, so a 13-byte UTCTime consumes 15 bytes.
     */
    public byte[] dUTCTime(byte[] src, int i) throws Exception
    {
        byte [] UTC;
        int index = i;

        int tag = src[index++]&0xff;
        if(tag != 0x17 && tag != 0x18)
            throw new Exception ("Tag is not UTCTime or GeneralizedTime");

        int len = (int)src[index];
        // The length byte is read as a signed byte, so any value from 0x80 up comes out negative
        // and is rejected here along with lengths that run past the array.
        if (len < 0 || len > src.length - (index + 1))
            throw new Exception ("Invalid UTCTime length");

        UTC = new byte [len];
        System.arraycopy(src, index+1, UTC, 0, UTC.length);

        return UTC;
    }

    /**
     * The SEQUENCE header is skipped and both times are read back to back; der.len is not used.
     */
    public int dValidity(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType der  = Der.dSEQUENCE(src, index);

        index += der.ret;

        notBefore = dUTCTime(src, index);
        index += notBefore.length+2;

        notAfter = dUTCTime(src, index);
        index += notAfter.length+2;

        index -= i;
        return index;
    }

    /**
     * The stored version is the encoded INTEGER plus one, so an encoded 2 yields version 3.
     */
    public int dVersion(byte[] src, int i) throws Exception
    {
        int index = i;

        DerType der = Der.dCONTEXTSPECIFIC(src, index);

        // spec holds the context-specific tag number, which must be 0 for the version wrapper.
        if(der.spec != 0)
            throw new Exception("Tag is not constructed type");

        index += der.ret;

        DerType rtnType = Der.dINTEGER(src, index);
        index += rtnType.ret;
        version = rtnType.num+1;
        rtnType = null;

        index -= i;
        return index;
    }
}
