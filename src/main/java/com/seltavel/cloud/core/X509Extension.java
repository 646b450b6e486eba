package com.seltavel.cloud.core;

/**
 * The Extensions SEQUENCE of a TBSCertificate. ret is the number of bytes it takes; the certificate policies
 * (2.5.29.32) are parsed and the subject alternative name (2.5.29.17) is kept as its raw extnValue.
 */
public class X509Extension {
    private static final byte[] CERTIFICATE_POLICIES = {0x55, 0x1d, 0x20};
    private static final byte[] SUBJECT_ALT_NAME = {0x55, 0x1d, 0x11};

    public int ret;
    public CertificatePolicies certificatePolicies;
    public byte[] subjectAltName;

    public X509Extension(byte[] src, int offset) throws Exception {
        DerType seq = Der.dSEQUENCE(src, offset);
        int index = offset + seq.ret;
        int end = index + seq.len;
        while (index < end) {
            DerType ext = Der.dSEQUENCE(src, index);
            int next = index + ext.ret + ext.len;
            index += ext.ret;
            DerType oid = Der.dOBJECTIDENTIFIER(src, index);
            index += oid.ret;
            if (src[index] == Der.DERTYPE_BOOLEAN) {
                index += Der.dBOOLEAN(src, index).ret;
            }
            DerType value = Der.dOCTETSTRING(src, index);
            if (oid.len == 3 && Der.byteCompare(oid.dest, 0, CERTIFICATE_POLICIES, 0, 3) == 0) {
                certificatePolicies = new CertificatePolicies(value.dest);
            } else if (oid.len == 3 && Der.byteCompare(oid.dest, 0, SUBJECT_ALT_NAME, 0, 3) == 0) {
                subjectAltName = value.dest;
            }
            index = next;
        }
        ret = end - offset;
    }
}
