/*
 * Wraps a native certificate toolkit (androidustk) and a certificate-transfer library
 * (JCertTransfer) behind one lazily created instance. Their status codes and exceptions become
 * booleans, byte arrays, null or user-facing messages. SetAppInfo must run first: it stores the
 * license key and creates the instance, and the constructor initializes the toolkit with that key,
 * so getInstance returns null until a key is set. The cert* methods work on a handle from
 * certInit, which certFinalize releases. The logic* methods combine toolkit calls with Cert key
 * material and CertListMgr or CertUtil file writes, and return null on success or an error
 * message.
 */
package com.fendetra.android.core;

import android.content.Context;

import com.fendetra.JCertTransfer;
import com.fendetra.androidustk;
import com.fendetra.exception.CertPathValidateException;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;

public class CertToolkitMgr {
    /**
     * Set by getInstance only when the constructor succeeds. While construction fails it stays
     * null, so each later getInstance call tries again.
     */
    private static CertToolkitMgr instance;
    /**
     * Static so that SetAppInfo can store it before any instance exists; the constructor reads it.
     */
    private static String licenseKey;
    private final androidustk toolkit;
    private final JCertTransfer certTransfer;
    public static final int DIRECTION_EXPORT_CERT = 16;
    public static final int DIRECTION_IMPORT_CERT = 32;

    /**
     * Both wrappers are created before the key check, so a null key throws code 100 after they
     * exist. The toolkit is initialized only with a non-null key.
     */
    private CertToolkitMgr() throws USToolkitException {
        toolkit = new androidustk();
        certTransfer = new JCertTransfer();

        if (licenseKey == null) {
            throw new USToolkitException(100, "invalid input LicenseKey");
        }

        toolkit.init(licenseKey);
    }

    public static String GetLicenseInfo() {
        return androidustk.GetLicenseInfo();
    }

    /**
     * Registers the context with the toolkit, stores the key and forces creation. The return value
     * is only the SetAppInfo result, and a failed creation is printed rather than reported. Once
     * an instance exists, a later call with another key replaces the static field but does not run
     * init again.
     */
    public static boolean SetAppInfo(Context context, String licenseKey) {
        boolean result = androidustk.SetAppInfo(context);
        CertToolkitMgr.licenseKey = licenseKey;
        getInstance(); // 초기화
        return result;
    }

    /**
     * Returns null when construction throws, for example before SetAppInfo has set a key, so
     * callers must handle a null result.
     */
    public static CertToolkitMgr getInstance() {
        if (instance == null) {
            try {
                instance = new CertToolkitMgr();
            } catch (USToolkitException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Same lookup as the static GetLicenseInfo(String), but it takes the package name from the
     * context.
     */
    public static String getLicenseInfo(Context context) {
        return androidustk.getLicenseInfo(context.getPackageName());
    }

    public int Init_Check() {
        return certTransfer.UST_TRNAS_Init_Check();
    }

    /**
     * Returns the password only when the transfer library reports status 0. Any other status gives
     * null, and the status code itself is not passed on.
     */
    public byte[] PasswordGenOut(String crsid, String certnum) {
        int ReturnVal = certTransfer.UST_TRNAS_Password_GenOut(crsid, certnum);
        if (ReturnVal == 0) {
            byte[] Password = certTransfer.GetPassword();
            return Password;
        }
        return null;
    }

    /**
     * The toolkit takes the arguments in the reverse order: key first, then password.
     */
    public byte[] certDecryptPriKey(byte[] password, byte[] prikey) {
        return toolkit.CERT_DecryptPrikey(prikey, password);
    }

    /**
     * Releases a handle from certInit. The certGet* methods below take such a handle, so call them
     * before this.
     */
    public boolean certFinalize(long handle) throws USToolkitException {
        return toolkit.CERT_Finalize(handle);
    }

    public String certGetAuthorityInformationAccess(long handle) {
        return toolkit.CERT_GetAuthorityInformationAccess(handle);
    }

    public String certGetAuthorityKeyIdentifier(long handle) throws USToolkitException {
        return toolkit.CERT_GetAuthorityKeyIdentifier(handle);
    }

    public String certGetAuthorityKeyIdentifierInfo(long handle) {
        return toolkit.CERT_GetAuthorityKeyIdentifierInfo(handle);
    }

    public String certGetCRLDP(long handle) throws USToolkitException {
        return toolkit.CERT_GetCRLDP(handle);
    }

    public String certGetCertCPS(long handle) {
        return toolkit.CERT_GetCertCPS(handle);
    }

    public String certGetCertPolicy(long handle) {
        return toolkit.CERT_GetCertPolicy(handle);
    }

    public String certGetCertUserNotice(long handle) {
        return toolkit.CERT_GetCertUserNotice(handle);
    }

    public String certGetCertValidityNotAfter(long handle) throws USToolkitException {
        return toolkit.CERT_GetCertValidityNotAfter(handle);
    }

    public String certGetCertValidityNotBefore(long handle) throws USToolkitException {
        return toolkit.CERT_GetCertValidityNotBefore(handle);
    }

    public String certGetIssuerDN(long handle) {
        return toolkit.CERT_GetIssuerDN(handle);
    }

    public String certGetKeyUsage(long handle) throws USToolkitException {
        return toolkit.CERT_GetKeyUsage(handle);
    }

    public String certGetOCSPAddress(long handle) throws USToolkitException {
        return toolkit.CERT_GetOCSPAddr(handle);
    }

    public String certGetPublicKeyAlgorithm(long handle) throws USToolkitException {
        return toolkit.CERT_GetPublicKeyAlgorithm(handle);
    }

    public int certGetPublicKeyAlgorithmType(long handle) throws USToolkitException {
        return toolkit.CERT_GetPublicKeyAlgorithmType(handle);
    }

    public String certGetPublicKeyInfo(long handle) throws USToolkitException {
        return toolkit.CERT_GetPublicKeyInfo(handle);
    }

    public String certGetSerial(long handle) throws USToolkitException {
        return toolkit.CERT_GetSerial(handle);
    }

    public int certGetSignAlgType(long handle) throws USToolkitException {
        return toolkit.CERT_GetSignatureAlgorithmType(handle);
    }

    public String certGetSignatureAlgorithm(long handle) throws USToolkitException {
        return toolkit.CERT_GetSignatureAlgorithm(handle);
    }

    public String certGetSubjectAltName(long handle) {
        return toolkit.CERT_GetSubjectAltName(handle);
    }

    public String certGetSubjectDN(long handle) {
        return toolkit.CERT_GetSubjectDN(handle);
    }

    public String certGetSubjectKeyIdentifier(long handle) {
        return toolkit.CERT_GetSubjectKeyIdentifier(handle);
    }

    public String certGetVersion(long handle) throws USToolkitException {
        return toolkit.CERT_GetVersion(handle);
    }

    /**
     * Parses an encoded certificate into a handle for the certGet* methods. Each handle should be
     * closed with certFinalize, as certGetPublicKey does.
     */
    public long certInit(byte[] cert) throws USToolkitException {
        return toolkit.CERT_Init(cert);
    }

    /**
     * Installs an intermediate CA certificate in the toolkit for later certVerifyCertificate
     * calls; logicVerifyCert sets it from the Cert's CA.
     */
    public boolean certSetCACert(byte[] cacert) throws InitializeException, CertificateException {
        return toolkit.CERT_SetCACert(cacert);
    }

    /**
     * Installs the trust anchor that certVerifyCertificate chains to. It stays set in the shared
     * toolkit after the call.
     */
    public boolean certSetTrustRootCACert(byte[] trustRootCACert) throws InitializeException, CertificateException {
        return toolkit.CERT_SetTrustRootCACert(trustRootCACert);
    }

    /**
     * logicVerifyCert passes flag 0.
     */
    public boolean certVerifyCertificate(int flag, byte[] cert) throws CertPathValidateException, InitializeException {
        return toolkit.CERT_VerifyCertificate(flag, cert);
    }

    public boolean checkLicense(String packageName, String licenseKey) {
        return toolkit.checkLicense(packageName, licenseKey);
    }

    public boolean checkMovementLicense(String packageName, String licenseKey) {
        return toolkit.checkMovementLicense(packageName, licenseKey);
    }

    public String cryptGenerateHASH(byte[] message) {
        // Uses code 221, which the String overload below picks for "SHA-256" and for an empty
        // name. It returns the digest as a hex string, not as bytes.
        return toolkit.UTIL_BinToHexString(toolkit.CRYPT_GenerateHASH(221, message));
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases native toolkit resources when the object is collected. The static instance
        // field keeps the object reachable, so this runs only once nothing refers to it.
        super.finalize();
        this.toolkit.finish();
    }

    /**
     * Derives the VID random from the user info and the sign private key. Every failure returns
     * null; the catch blocks only look up the error message.
     */
    public byte[] getVIDRandom(Cert cert, String userInfo) {
        byte[] prikey = null;
        byte[] vidRandom = null;

        try {
            prikey = cert.getBSignPriKey();
            // getBytes uses the platform default charset, so userInfo must be encoded the same way
            // here as in logicVerifyID for the values to match.
            vidRandom = this.toolkit.CERT_GetVIDRandomWithPrikey(userInfo.getBytes(), prikey);
        } catch (USToolkitException e) {
            CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return vidRandom;
    }

    public byte[] logicCMSEnvleopedData(int encAlgType, Cert cert, byte[] data) {
        byte[] envelopedData = null;

        // Envelopes the data for the KM certificate, so logicDecCMSEnvelopedData opens it with the
        // matching KM private key.
        envelopedData = this.toolkit.CMS_EnvelopedData(encAlgType, cert.getBKMCert(), data);

        return envelopedData;
    }

    /**
     * Signs data with the certificate's own key: PKCS#7 SignedData holding the content. Returns null
     * on failure (the toolkit's last error tells why).
     */
    public byte[] logicCMSSignedData(Cert cert, byte[] data, byte[] password) {
        byte[] signedData = null;

        byte[] signCert = cert.getBSignCert();
        byte[] signPriKey = cert.getBSignPriKey();
        // The sign key goes in as the Cert stores it, together with the password the toolkit needs
        // to use that key.
        signedData = this.toolkit.CMS_SignedData(signCert, signPriKey, password, data);

        return signedData;
    }

    /**
     * Signs a hash the caller made (hashAlg as cryptGenerateHASH codes, 221 = SHA-256): SignedData
     * without content whose messageDigest is that hash.
     */
    public byte[] logicCMSSignedDataNoConWithB64Hash(Cert cert, byte[] hash, int hashAlg, byte[] password) {
        // Both the certificate and the key come from the sign pair, not from the KM pair.
        return this.toolkit.CMS_SignedDataNoConWithHash(cert.getBSignCert(), cert.getBSignPriKey(), password, hash, hashAlg);
    }

    /**
     * Re-protects the sign key and, when present, the KM key under the new password, and writes
     * them back into the certificate folder. Both conversions finish before any file is written,
     * so a conversion failure leaves every file as it was. The KM file is written before the sign
     * file. An IOException keeps the default update-error message, and a NullPointerException
     * gives the toolkit-init message.
     */
    public String logicChangeCertPW(Cert cert, String oldPW, String newPW) {
        String errorMsg = "인증서 파일 갱신 중 오류가 발생했습니다";

        try {
            byte[] signPri = cert.getBSignPriKey();
            // getBytes uses the default charset. For passwords already held as bytes, use
            // logicChangeCertPasswordByte.
            byte[] signNewPri = this.toolkit.CERT_ChangePrikeyPassword(signPri, oldPW.getBytes(), newPW.getBytes());
            if (signNewPri == null) {
                return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            byte[] kmPri = cert.getBKMPriKey();
            // A Cert without a KM key only has its sign key changed.
            if (kmPri != null) {
                byte[] kmNewPri = this.toolkit.CERT_ChangePrikeyPassword(kmPri, oldPW.getBytes(), newPW.getBytes());
                if (kmNewPri == null) {
                    return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
                }

                // kmPri를 갱신합니다.
                CertUtil.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmNewPri);
            }

            // signPri를 갱신합니다.
            CertUtil.writeFile(new File(cert.getFilePath(), "signPri.key"), signNewPri);
            // Cleared only after every write has succeeded.
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Exception e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    /**
     * Same steps and outcomes as logicChangeCertPW, but the passwords are passed as raw bytes with
     * no charset conversion.
     */
    public String logicChangeCertPasswordByte(Cert cert, byte[] oldPW, byte[] newPW) {
        String errorMsg = "인증서 파일 갱신 중 오류가 발생했습니다";

        try {
            byte[] signPri = cert.getBSignPriKey();
            byte[] signNewPri = this.toolkit.CERT_ChangePrikeyPassword(signPri, oldPW, newPW);
            if (signNewPri == null) {
                return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            byte[] kmPri = cert.getBKMPriKey();
            if (kmPri != null) {
                byte[] kmNewPri = this.toolkit.CERT_ChangePrikeyPassword(kmPri, oldPW, newPW);
                if (kmNewPri == null) {
                    return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
                }

                // kmPri를 갱신합니다.
                CertUtil.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmNewPri);
            }

            // signPri를 갱신합니다.
            CertUtil.writeFile(new File(cert.getFilePath(), "signPri.key"), signNewPri);
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Exception e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    public byte[] logicDecCMSEnvelopedData(byte[] envelopdData, Cert cert, byte[] password) {
        byte[] data = null;

        // Opens data sealed by logicCMSEnvleopedData, using the KM certificate and the KM private
        // key that the password unlocks.
        data = this.toolkit.CMS_DecEnvelopedData(envelopdData, cert.getBKMCert(), cert.getBKMPriKey(), password);

        return data;
    }

    /**
     * Returns null once CertListMgr has removed the certificate. An IOException keeps the default
     * deletion-error message; other exceptions reach the caller.
     */
    public String logicDeleteCert(Cert cert) {
        String errorMsg = "인증서 파일 삭제 중 오류가 발생했습니다";

        try {
            CertListMgr.getInstance().deleteCert(cert);
            errorMsg = null;
        } catch (IOException e) {
        }

        return errorMsg;
    }

    /**
     * Revokes the certificate at the CMP server using the sign pair and the KM certificate, then
     * deletes it locally. A NullPointerException, for example from a null reason, keeps the
     * initial toolkit-init message.
     */
    public String logicDisuseCert(Cert cert, String reason) {
        String errorMsg = "보안 툴킷 초기화에 실패했습니다";

        try {
            boolean ret = toolkit.CMP_RevokeCertificate("cmp-server.example", 4502, reason.getBytes(),
                    cert.getBSignCert(), cert.getBSignPriKey(), cert.getBKMCert(), 1302);
            if (ret == false) {
                // For error code 3604 the toolkit's own last-error text is shown. Every other code
                // goes through CertUtil.getErrorMsg. The same split is repeated in every CMP call
                // below.
                if (this.toolkit.API_GetLastErrorCode() == 3604) {
                    errorMsg = this.toolkit.API_GetLastError();
                } else {
                    errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            // Local deletion happens only after the server has accepted the revocation. If
            // deletion then fails, the method returns the deletion error even though the
            // certificate is already revoked.
            errorMsg = logicDeleteCert(cert);
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    /**
     * Requests a new certificate from the CMP server with the CRS id and password. On success it
     * stores the new sign and KM pairs under certNum through CertListMgr and makes that
     * certificate the current one. Returns null on success or an error message.
     */
    public String logicIssueCert(String certNum, String crsId, String certPW, byte[] policy) {
        String errorMsg = "인증서 파일 저장 중 오류가 발생했습니다";

        try {
            boolean ret = toolkit.CMP_IssueCertificate("cmp-server.example", 4502, crsId, certPW,
                    440, policy);
            if (ret == false) {
                if (this.toolkit.API_GetLastErrorCode() == 3604) {
                    errorMsg = this.toolkit.API_GetLastError();
                } else {
                    errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            // These getters take no arguments, so they read what the toolkit kept from the issue
            // call just above.
            byte[] signPriKey = toolkit.GetSignPrikey();
            byte[] signCert = toolkit.GetSignCert();

            Cert certV = CertListMgr.getInstance().addUserCert(certNum, signCert, signPriKey, toolkit.GetKMCert(), toolkit.GetKMPrikey());
            CertListMgr.getInstance().setCurCert(certV);
            // Cleared only after the certificate has been added and made current. An IOException
            // from CertListMgr keeps the default save-error message.
            errorMsg = null;
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e) {
        } catch (Exception e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    /**
     * Renews the certificate with the current sign pair, then writes the new sign key and
     * certificate into the certificate folder. The KM pair is written too when the toolkit
     * returned both parts. Returns null on success or an error message.
     */
    public String logicRenewCert(Cert cert, String certPW) {
        String errorMsg = "인증서 파일 갱신 중 오류가 발생했습니다";

        try {
            byte[] signCert = cert.getBSignCert();
            byte[] signPriKey = cert.getBSignPriKey();

            boolean ret = toolkit.CMP_UpdateCertificate("cmp-server.example", 4502,
                    certPW.getBytes(), signCert, signPriKey);
            if (ret == false) {
                if (this.toolkit.API_GetLastErrorCode() == 3604) {
                    errorMsg = this.toolkit.API_GetLastError();
                } else {
                    errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            byte[] signPriv = toolkit.GetSignPrikey();
            byte[] signNew = toolkit.GetSignCert();
            // Only the new sign certificate is set on the Cert; the new sign private key goes only
            // to its file.
            cert.setBSignCert(signNew);
            CertUtil.writeFile(new File(cert.getFilePath(), "signPri.key"), signPriv);
            CertUtil.writeFile(new File(cert.getFilePath(), "signCert.der"), signNew);


            byte[] kmPriv = toolkit.GetKMPrikey();
            byte[] kmCert = toolkit.GetKMCert();
            // If only one KM part came back, neither KM file nor the Cert's KM certificate is
            // changed.
            if ((kmPriv != null) && (kmCert != null)) {
                cert.setBKMCert(kmCert);
                CertUtil.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmPriv);
                CertUtil.writeFile(new File(cert.getFilePath(), "kmCert.der"), kmCert);
            }
            // Runs after the new certificates are set on the Cert, first finalizeCert and then
            // initCert.
            cert.finalizeCert();
            cert.initCert();
            errorMsg = null;
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Throwable throwable) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtil.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    public byte[] logicVerifyCMSSignedData(byte[] signedData) {
        byte[] data = null;
        // Returns the toolkit's result for the signed data as is, with no error message.
        data = this.toolkit.CMS_VerifySignedData(signedData);

        return data;
    }

    /**
     * Derives the VID random from userInfo and the sign private key, then checks vid against it
     * and the sign certificate. Returns null on a match, otherwise the message for the toolkit's
     * last error. A NullPointerException keeps the initial toolkit-init message.
     */
    public String logicVerifyID(Cert cert, String userInfo, String vid) {
        String errorMsg = "보안 툴킷 초기화에 실패했습니다";

        try {
            byte[] prikey = cert.getBSignPriKey();
            byte[] kmRandom = this.toolkit.CERT_GetVIDRandomWithPrikey(userInfo.getBytes(), prikey);
            if (kmRandom == null) {
                return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            boolean ret = this.toolkit.CERT_VerifyVID(cert.getBSignCert(), kmRandom, vid);
            if (!ret) {
                return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            errorMsg = CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    /**
     * Builds a public-key object from the Cert's certificate handle and checks result as a
     * signature over contents with the certificate's own signature algorithm. Any exception leaves
     * the result false.
     */
    public boolean logicVerifySignature(Cert cert, byte[] result, byte[] contents) {
        boolean ret = false;

        try {
            int signAlg = cert.getSignAlgType();
            int pubKeyAlg = cert.getPublicKeyAlgorithmType();
            byte[] pubKey = this.toolkit.CERT_GetPublicKey(cert.getHCertObj());

            long hPubKey = this.toolkit.CRYPT_SetAsymmetricKey(pubKeyAlg, pubKey, null);
            ret = this.toolkit.CRYPT_VerifySign(hPubKey, signAlg, result, contents);
        } catch (USToolkitException e) {
            CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return ret;
    }

    /**
     * algorithm is the key algorithm code the callers pass (440). true means the library returned 0.
     */
    public boolean transExportCert(int algorithm, byte[] signCert, byte[] signPri, byte[] kmCert, byte[] kmPri) {
        int ret = certTransfer.UST_TRANS_ExportCert(algorithm, signCert, signPri, kmCert, kmPri);
        return (ret == 0);
    }

    public void transFinalize() {
        certTransfer.UST_TRANS_Finalize();
    }

    public String transGenerateCertNum(String serverURL, int serverPort) {
        //	인증서 생성번호를 생성하여 반환합니다.
        int ret = certTransfer.UST_TRANS_GenerateCertNum(48, serverPort, serverURL);
        if (ret == 0) {
            return certTransfer.GetCertNum();
        }
        // A failure still returns a non-null string with the status appended; status 5, for
        // example, ends in "(5)". Callers cannot use null to detect failure.
        return "승인번호 생성 중 오류가 발생했습니다(" + ret + ")";
    }

    public byte[] transGetKmCert() {
        //	KM 인증서를 반환합니다.
        return certTransfer.GetKMCert();
    }

    public byte[] transGetKmPriKey() {
        //	KM 개인키를 반환합니다.
        return certTransfer.GetKMPrikey();
    }

    public byte[] transGetSignCert() {
        //	서명(싸인) 인증서를 반환합니다.
        return certTransfer.GetSignCert();
    }

    public byte[] transGetSignPriKey() {
        //	서명(싸인) 개인키를 반환합니다.
        return certTransfer.GetSignPrikey();
    }

    public boolean transImportCert() {
        int ret = certTransfer.UST_TRANS_ImportCert();
        return (ret == 0);
    }

    public boolean transImportVeriSignCert(String certnum, String crsid) {
        int ret = certTransfer.UST_TRANS_VeriSign_ImportCert(certnum, crsid);
        return (ret == 0);
    }

    /**
     * Sets the CRS id through a static call before init. isEvn only chooses the last init
     * argument, 1 when true and 0 otherwise. Any non-zero status gives false.
     */
    public boolean transInit(String crsid, String certnum, boolean isEvn) {
        int ret = 1;

        JCertTransfer.UST_TRANS_SetCRSID(crsid);
        if (isEvn) {
            ret = certTransfer.UST_TRANS_Init("203.0.113.10", 443, certnum, 1);
        } else {
            ret = certTransfer.UST_TRANS_Init("203.0.113.10", 443, certnum, 0);
        }

        return (ret == 0) ? true : false;
    }

    public boolean transIsPCConnected() {
        //	단말기에 대한 PC 연결 상태를 결정합니다.
        int ret = certTransfer.UST_TRANS_IsPCconnected();
        return (ret == 0);
    }

    public byte[] utilBase64Decode(String data) {
        byte[] out = null;

        out = this.toolkit.UTIL_Base64Decode(data);

        return out;
    }

    public String utilBase64Encode(byte[] data) {
        return this.toolkit.UTIL_Base64Encode(data);
    }

    public String utilBinToHexString(byte[] data) {
        return this.toolkit.UTIL_BinToHexString(data);
    }

    public static String GetLicenseInfo(String packageName) {
        return androidustk.getLicenseInfo(packageName);
    }

    /**
     * Maps a digest name to a toolkit algorithm code. Matching is case-sensitive, so "sha-256" is
     * rejected. A null digest throws NullPointerException at the first equals.
     */
    public byte[] cryptGenerateHASH(byte[] in, String digest) throws USToolkitException {
        if (digest.equals("SHA-256")) {
            return this.toolkit.CRYPT_GenerateHASH(221, in);
        }
        if (digest.equals("SHA-1")) {
            return this.toolkit.CRYPT_GenerateHASH(220, in);
        }
        if (digest.equals("SHA-384")) {
            return this.toolkit.CRYPT_GenerateHASH(222, in);
        }
        if (digest.equals("SHA-512")) {
            return this.toolkit.CRYPT_GenerateHASH(223, in);
        }
        // Reached only for names not matched above. An empty string falls through to the SHA-256
        // default below; any other name throws.
        if (!digest.equals("") && digest != null) {
            throw new USToolkitException("지원하지 않는 메시지 무결성 알고리즘 입니다.");
        }

        // 빈 문자열이면 SHA-256을 사용합니다.
        return this.toolkit.CRYPT_GenerateHASH(221, in);
    }

    public static String getVersion() {
        return androidustk.GetVersion();
    }

    /**
     * Returns length random bytes from the toolkit.
     */
    public byte[] cryptGenerateRandom(int length) {
        return this.toolkit.CRYPT_GenerateRandom(length);
    }

    public byte[] utilHexStringToBin(String data) {
        return this.toolkit.UTIL_HexStringToBin(data);
    }

    /** The toolkit the FIDO authenticator (NonTaClient) works with. */
    public androidustk getFidoInfo() {
        // Hands out the shared toolkit object itself, so the caller works on the same initialized,
        // licensed state as this class.
        return this.toolkit;
    }

    /**
     * Reflects the most recent failing call on the shared toolkit, whichever method made it.
     */
    public int getLastErrorCode() {
        return this.toolkit.API_GetLastErrorCode();
    }

    public String getErrorMessage() {
        return this.toolkit.API_GetLastError();
    }

    /** The public key of an encoded certificate, taken from its handle. */
    public byte[] certGetPublicKey(byte[] cert) throws USToolkitException {
        // Uses a short-lived handle of its own; the finally block releases it even when reading
        // the key throws.
        long handle = this.toolkit.CERT_Init(cert);
        try {
            return this.toolkit.CERT_GetPublicKey(handle);
        } finally {
            this.toolkit.CERT_Finalize(handle);
        }
    }

    /**
     * Returns null when the certificate chains to its root CA, otherwise a user-facing error message.
     * The root and CA certificates are those CertListMgr linked to the certificate.
     */
    public String logicVerifyCert(Cert cert) {
        // Root and CA certificates are installed in the shared toolkit before the check and stay
        // set afterwards. A false verification, a USToolkitException or a CertificateException all
        // end in the message for the toolkit's last error code.
        try {
            if (cert.getRootCACert() != null) {
                certSetTrustRootCACert(cert.getRootCACert().getBSignCert());
            }
            if (cert.getCACert() != null) {
                certSetCACert(cert.getCACert().getBSignCert());
            }
            if (certVerifyCertificate(0, cert.getBSignCert())) {
                return null;
            }
        } catch (USToolkitException e) {
        } catch (CertificateException e) {
        }
        return CertUtil.getErrorMsg(this.toolkit.API_GetLastErrorCode());
    }

    /** The application id the toolkit was set up for (SetAppInfo). */
    public String appId() {
        return androidustk.GetAppId();
    }

    /** The device model, one part of the fingerprint-key derivation. */
    public String getModelId() {
        // Read from the platform build information, not from the toolkit.
        return android.os.Build.MODEL;
    }

    /** SEED-CBC (PKCS#7 padding) with a 16-byte key and IV. */
    public byte[] cryptSeed(byte[] input, byte[] key, byte[] iv) {
        return this.toolkit.CRYPT_SEEDEncrypt(input, key, iv);
    }

    /**
     * Reverses cryptSeed and needs the same key and IV.
     */
    public byte[] decryptSeed(byte[] input, byte[] key, byte[] iv) {
        return this.toolkit.CRYPT_SEEDDecrypt(input, key, iv);
    }
}
