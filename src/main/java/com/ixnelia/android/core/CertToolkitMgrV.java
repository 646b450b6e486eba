package com.ixnelia.android.core;

import android.content.Context;

import com.fendetra.JCertTransfer;
import com.fendetra.androidustk;
import com.fendetra.exception.CertPathValidateException;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;

public class CertToolkitMgrV {
    private static CertToolkitMgrV instance;
    private static String licenseKey;
    private final androidustk toolkit;
    private final JCertTransfer certTransfer;
    public static final int DIRECTION_EXPORT_CERT = 16;
    public static final int DIRECTION_IMPORT_CERT = 32;

    /**
     * Both native wrappers are created before the license check, so a missing key still constructs
     * them before throwing code 100. init runs only once a key is present.
     */
    private CertToolkitMgrV() throws USToolkitException {
        toolkit = new androidustk();
        certTransfer = new JCertTransfer();

        // Error code 100 marks a missing key. Reached when getInstance() is called before
        // SetAppInfo has set licenseKey.
        if (licenseKey == null) {
            throw new USToolkitException(100, "invalid input LicenseKey");
        }

        toolkit.init(licenseKey);
    }

    public static String GetLicenseInfo() {
        return androidustk.GetLicenseInfo();
    }

    /**
     * Stores the license key before calling getInstance(), because the constructor reads the
     * static licenseKey and throws when it is null. The returned flag reflects only
     * androidustk.SetAppInfo, not whether the singleton was created.
     */
    public static boolean SetAppInfo(Context context, String licenseKey) {
        boolean result = androidustk.SetAppInfo(context);
        CertToolkitMgrV.licenseKey = licenseKey;
        getInstance(); // 초기화
        return result;
    }

    /**
     * Lazily creates the singleton on first call. If the constructor throws, the exception is only
     * printed and null is returned. The next call then tries again, so a caller must check for
     * null. There is no synchronization, so concurrent first calls may each build an instance.
     */
    public static CertToolkitMgrV getInstance() {
        if (instance == null) {
            try {
                instance = new CertToolkitMgrV();
            } catch (USToolkitException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static String getLicenseInfo(Context context) {
        return androidustk.getLicenseInfo(context.getPackageName());
    }

    public int Init_Check() {
        return certTransfer.UST_TRNAS_Init_Check();
    }

    /**
     * The password is read from the transfer object only after a 0 result. Any other result
     * returns null.
     */
    public byte[] PasswordGenOut(String crsid, String certnum) {
        int ReturnVal = certTransfer.UST_TRNAS_Password_GenOut(crsid, certnum);
        if (ReturnVal == 0) {
            byte[] Password = certTransfer.GetPassword();
            return Password;
        }
        return null;
    }

    public byte[] certDecryptPriKey(byte[] prikey, byte[] password) {
        return toolkit.CERT_DecryptPrikey(prikey, password);
    }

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

    public long certInit(byte[] cert) throws USToolkitException {
        return toolkit.CERT_Init(cert);
    }

    public boolean certSetCACert(byte[] cacert) throws InitializeException, CertificateException {
        return toolkit.CERT_SetCACert(cacert);
    }

    public boolean certSetTrustRootCACert(byte[] trustRootCACert) throws InitializeException, CertificateException {
        return toolkit.CERT_SetTrustRootCACert(trustRootCACert);
    }

    public boolean certVerifyCertificate(int flag, byte[] cert) throws CertPathValidateException, InitializeException {
        return toolkit.CERT_VerifyCertificate(flag, cert);
    }

    public boolean checkLicense(String packageName, String licenseKey) {
        return toolkit.checkLicense(packageName, licenseKey);
    }

    public boolean checkMovementLicense(String packageName, String licenseKey) {
        return toolkit.checkMovementLicense(packageName, licenseKey);
    }

    /**
     * Hashes with code 221, the same code cryptGenerateHASH(in, "SHA-256") uses, and returns the
     * digest as a hex string rather than raw bytes.
     */
    public String cryptGenerateHASH(byte[] message) {
        return toolkit.UTIL_BinToHexString(toolkit.CRYPT_GenerateHASH(221, message));
    }

    /**
     * Releases the native toolkit when the manager is garbage-collected. Because the singleton is
     * held in a static field, this normally does not happen while the class is loaded.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.toolkit.finish();
    }

    /**
     * Returns null on any failure. Errors are looked up but the message is discarded.
     */
    public byte[] getVIDRandom(CertV cert, String userInfo) {
        byte[] prikey = null;
        byte[] vidRandom = null;

        try {
            prikey = cert.getBSignPriKey();
            vidRandom = this.toolkit.CERT_GetVIDRandomWithPrikey(userInfo.getBytes(), prikey);
        } catch (USToolkitException e) {
            CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return vidRandom;
    }

    public byte[] logicCMSEnvleopedData(int encAlgType, CertV cert, byte[] data) {
        byte[] envelopedData = null;

        envelopedData = this.toolkit.CMS_EnvelopedData(encAlgType, cert.getBKMCert(), data);

        return envelopedData;
    }

    /**
     * Returns null whenever the transfer library reports a non-zero result. Otherwise it returns
     * the signed data the library holds after the call.
     */
    public byte[] logicCMSSignedData(CertV cert, String certnum, String crsid, byte[] data) {
        int result;
        byte[] signedData = null;

        byte[] signCert = cert.getBSignCert();
        byte[] signPriKey = cert.getBSignPriKey();
        result = certTransfer.UST_TRANS_VeriSign_SignedData(certnum, crsid, signCert, signPriKey, data);
        if (result != 0) {
            return null;
        }
        signedData = certTransfer.GetVeriSignSignedData();

        return signedData;
    }

    /**
     * Returns null on success, otherwise a user-facing error message. Both private keys are
     * re-encrypted first. Only after both succeed are the files written: kmPri.key first, then
     * signPri.key. A failure in either conversion therefore leaves both files untouched.
     */
    public String logicChangeCertPW(CertV cert, String oldPW, String newPW) {
        String errorMsg = "인증서 파일 갱신 중 오류가 발생했습니다";

        try {
            byte[] signPri = cert.getBSignPriKey();
            byte[] signNewPri = this.toolkit.CERT_ChangePrikeyPassword(oldPW.getBytes(), newPW.getBytes(), signPri);
            if (signNewPri == null) {
                return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            byte[] kmPri = cert.getBKMPriKey();
            // A certificate without a KM private key skips this step and only signPri.key is
            // rewritten.
            if (kmPri != null) {
                byte[] kmNewPri = this.toolkit.CERT_ChangePrikeyPassword(oldPW.getBytes(), newPW.getBytes(), kmPri);
                if (kmNewPri == null) {
                    return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
                }

                // kmPri를 갱신합니다.
                CertUtilV.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmNewPri);
            }

            // signPri를 갱신합니다.
            CertUtilV.writeFile(new File(cert.getFilePath(), "signPri.key"), signNewPri);
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Exception e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    /**
     * Same flow as logicChangeCertPW, but the passwords are passed as raw bytes with no
     * String-to-byte conversion.
     */
    public String logicChangeCertPasswordByte(CertV cert, byte[] oldPW, byte[] newPW) {
        String errorMsg = "인증서 파일 갱신 중 오류가 발생했습니다";

        try {
            byte[] signPri = cert.getBSignPriKey();
            byte[] signNewPri = this.toolkit.CERT_ChangePrikeyPassword(oldPW, newPW, signPri);
            if (signNewPri == null) {
                return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            byte[] kmPri = cert.getBKMPriKey();
            if (kmPri != null) {
                byte[] kmNewPri = this.toolkit.CERT_ChangePrikeyPassword(oldPW, newPW, kmPri);
                if (kmNewPri == null) {
                    return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
                }

                // kmPri를 갱신합니다.
                CertUtilV.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmNewPri);
            }

            // signPri를 갱신합니다.
            CertUtilV.writeFile(new File(cert.getFilePath(), "signPri.key"), signNewPri);
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Exception e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    public byte[] logicDecCMSEnvelopedData(byte[] envelopdData, CertV cert, byte[] password) {
        byte[] data = null;

        data = this.toolkit.CMS_DecEnvelopedData(envelopdData, cert.getBKMCert(), cert.getBKMPriKey(), password);

        return data;
    }

    /**
     * Returns null after deletion. An IOException keeps the deletion-error message.
     */
    public String logicDeleteCert(CertV cert) {
        String errorMsg = "인증서 파일 삭제 중 오류가 발생했습니다";

        try {
            CertListMgrV.getInstance().deleteCert(cert.getHCertObj());
            errorMsg = null;
        } catch (IOException e) {
        }

        return errorMsg;
    }

    /**
     * Revokes through the CMP server first and deletes the local files only after the server
     * accepts. A rejected revocation returns early and leaves the certificate on disk.
     */
    public String logicDisuseCert(CertV cert, String reason) {
        String errorMsg = "보안 툴킷 초기화에 실패했습니다";

        try {
            boolean ret = toolkit.CMP_RevokeCertificate("cmp-server.example", 4502, reason.getBytes(),
                    cert.getBSignCert(), cert.getBSignPriKey(), cert.getBKMCert(), 1302);
            if (ret == false) {
                // For error code 3604 the toolkit's own last-error text is shown. Every other code
                // goes through CertUtilV.getErrorMsg. The same split is repeated in every CMP call
                // below.
                if (this.toolkit.API_GetLastErrorCode() == 3604) {
                    errorMsg = this.toolkit.API_GetLastError();
                } else {
                    errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            // On success the result becomes that of logicDeleteCert: null, or the file-deletion
            // message.
            errorMsg = logicDeleteCert(cert);
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    /**
     * Returns null on success. The issued key and certificate are read from the toolkit only after
     * CMP_IssueCertificate returns true, then stored and made the current certificate.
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
                    errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            byte[] signPriKey = toolkit.GetSignPrikey();
            byte[] signCert = toolkit.GetSignCert();

            CertV certV = CertListMgrV.getInstance().addUserCert(certNum, signCert, signPriKey);
            CertListMgrV.getInstance().setCurCert(certV);
            errorMsg = null;
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e) {
        } catch (Exception e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    /**
     * On success, the sign certificate and key are replaced both in memory and on disk. The KM
     * pair is replaced only when the server returned both parts. The certificate handle is then
     * rebuilt with finalizeCert followed by initCert, so later getters read the new certificate.
     */
    public String logicRenewCert(CertV cert, String certPW) {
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
                    errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
                }
                return errorMsg;
            }
            byte[] signPriv = toolkit.GetSignPrikey();
            byte[] signNew = toolkit.GetSignCert();
            // The in-memory certificate is updated before the files are written. An IOException
            // after this point leaves memory and disk out of step, and the initial message is
            // returned.
            cert.setSignCert(signNew);
            CertUtilV.writeFile(new File(cert.getFilePath(), "signPri.key"), signPriv);
            CertUtilV.writeFile(new File(cert.getFilePath(), "signCert.der"), signNew);


            byte[] kmPriv = toolkit.GetKMPrikey();
            byte[] kmCert = toolkit.GetKMCert();
            // If only one of the KM key and the KM certificate is present, neither is saved, so
            // the existing KM files stay paired.
            if ((kmPriv != null) && (kmCert != null)) {
                cert.setBkmCert(kmCert);
                CertUtilV.writeFile(new File(cert.getFilePath(), "kmPri.key"), kmPriv);
                CertUtilV.writeFile(new File(cert.getFilePath(), "kmCert.der"), kmCert);
            }
            cert.finalizeCert();
            cert.initCert();
            errorMsg = null;
        } catch (USToolkitException e) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        } catch (java.lang.NullPointerException e) {
            errorMsg = "보안 툴킷 초기화에 실패했습니다";
        } catch (IOException e1) {
        } catch (Throwable throwable) {
            if (this.toolkit.API_GetLastErrorCode() == 3604) {
                errorMsg = this.toolkit.API_GetLastError();
            } else {
                errorMsg = CertUtilV.getErrorMsg(toolkit.API_GetLastErrorCode());
            }
        }

        return errorMsg;
    }

    public byte[] logicVerifyCMSSignedData(byte[] signedData) {
        byte[] data = null;
        data = this.toolkit.CMS_VerifySignedData(signedData);

        return data;
    }

    /**
     * Returns null when the VID matches. The random value is recovered from the user info with the
     * sign private key, then checked against the sign certificate. Each failure step returns the
     * mapped toolkit error.
     */
    public String logicVerifyID(CertV cert, String userInfo, String vid) {
        String errorMsg = "보안 툴킷 초기화에 실패했습니다";

        try {
            byte[] prikey = cert.getBSignPriKey();
            byte[] kmRandom = this.toolkit.CERT_GetVIDRandomWithPrikey(userInfo.getBytes(), prikey);
            if (kmRandom == null) {
                return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }

            boolean ret = this.toolkit.CERT_VerifyVID(cert.getBSignCert(), kmRandom, vid);
            if (!ret) {
                return CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
            }
            errorMsg = null;
        } catch (USToolkitException e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            errorMsg = CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return errorMsg;
    }

    /**
     * Returns false on any failure, including exceptions. The algorithm codes come from the
     * certificate, and the public key is taken from its handle before the key handle is built.
     */
    public boolean logicVerifySignature(CertV cert, byte[] result, byte[] contents) {
        boolean ret = false;

        try {
            int signAlg = cert.getSignAlgType();
            int pubKeyAlg = cert.getPubkeyAlgType();
            byte[] pubKey = this.toolkit.CERT_GetPublicKey(cert.getHCertObj());

            long hPubKey = this.toolkit.CRYPT_SetAsymmetricKey(pubKeyAlg, pubKey, null);
            ret = this.toolkit.CRYPT_VerifySign(hPubKey, signAlg, result, contents);
        } catch (USToolkitException e) {
            CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        } catch (java.lang.NullPointerException e) {
        } catch (Exception e) {
            CertUtilV.getErrorMsg(this.toolkit.API_GetLastErrorCode());
        }

        return ret;
    }

    /**
     * The direction is one of DIRECTION_EXPORT_CERT or DIRECTION_IMPORT_CERT. true means the
     * library returned 0.
     */
    public boolean transExportCert(int direction, byte[] signCert, byte[] kmCert, byte[] kmPri, byte[] password) {
        int ret = certTransfer.UST_TRANS_ExportCert(direction, signCert, kmCert, kmPri, password);
        return (ret == 0);
    }

    public void transFinalize() {
        certTransfer.UST_TRANS_Finalize();
    }

    /**
     * On failure the returned value is an error message containing the code, not null. Callers
     * cannot tell a failure apart from a certificate number by nullness.
     */
    public String transGenerateCertNum(String serverURL, int serverPort) {
        //	인증서 생성번호를 생성하여 반환합니다.
        int ret = certTransfer.UST_TRANS_GenerateCertNum(48, serverPort, serverURL);
        if (ret == 0) {
            return certTransfer.GetCertNum();
        }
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
     * The CRS id is set statically, before the instance is initialized. isEvn selects the final
     * mode argument, 1 when true and 0 when false. A true result means the init call returned 0.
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

    /**
     * true means the library call returned 0.
     */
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
     * Maps a digest name to the toolkit's numeric hash code: "SHA-256" gives 221, "SHA-1" 220,
     * "SHA-384" 222 and "SHA-512" 223. Names are compared case-sensitively, so "sha-256" is not
     * matched.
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
        if (!digest.equals("") && digest != null) {
            throw new USToolkitException("지원하지 않는 메시지 무결성 알고리즘 입니다.");
        }

        // 빈 문자열이면 SHA-256을 사용합니다.
        return this.toolkit.CRYPT_GenerateHASH(221, in);
    }

}
