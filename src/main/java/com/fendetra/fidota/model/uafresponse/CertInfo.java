/*
 * Bundles the text fields of one certificate, such as version, serial, issuer and subject names,
 * validity bounds, key data and policy data, as seventeen private strings. The single constructor
 * assigns each argument to the field of the same name, and nothing in the class changes them
 * afterwards. No argument is checked, so null or empty strings are kept as given.
 */
package com.fendetra.fidota.model.uafresponse;

/**
 * Text fields of a stored certificate, read through the toolkit's Cert.
 */
public class CertInfo {

    private String version;
    private String serial;
    private String signatureAlgorithm;
    private String issuerDN;
    /**
     * The two validity bounds are kept as text and are not parsed or compared here.
     */
    private String validityNotBefore;
    private String validityNotAfter;
    private String subjectDN;
    private String publicKeyAlgorithm;
    private String publicKeyInfo;
    private String subjectAltName;
    private String authorityKeyIdentifier;
    private String authorityKeyIdentifierInfo;
    private String keyUsage;
    private String certPolicy;
    private String certCPS;
    private String certUserNotice;
    private String signAlgorithmName;

    /**
     * All seventeen parameters are positional strings, so two swapped arguments still compile;
     * keep call sites in the same order as the fields.
     */
    public CertInfo(String version, String serial, String signatureAlgorithm, String issuerDN, String validityNotBefore, String validityNotAfter, String subjectDN, String publicKeyAlgorithm, String publicKeyInfo, String subjectAltName, String authorityKeyIdentifier, String authorityKeyIdentifierInfo, String keyUsage, String certPolicy, String certCPS, String certUserNotice, String signAlgorithmName) {
        this.version = version;
        this.serial = serial;
        this.signatureAlgorithm = signatureAlgorithm;
        this.issuerDN = issuerDN;
        this.validityNotBefore = validityNotBefore;
        this.validityNotAfter = validityNotAfter;
        this.subjectDN = subjectDN;
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.publicKeyInfo = publicKeyInfo;
        this.subjectAltName = subjectAltName;
        this.authorityKeyIdentifier = authorityKeyIdentifier;
        this.authorityKeyIdentifierInfo = authorityKeyIdentifierInfo;
        this.keyUsage = keyUsage;
        this.certPolicy = certPolicy;
        this.certCPS = certCPS;
        this.certUserNotice = certUserNotice;
        this.signAlgorithmName = signAlgorithmName;
    }
}
