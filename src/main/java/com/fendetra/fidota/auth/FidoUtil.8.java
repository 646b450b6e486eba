package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class FidoUtil {
    private FidoUtil instance;
    private KeyStore keyStore;
    private FingerUtil fingerUtil;
    private KeyPairProvider keyManager;
    private Context context;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor preferencesEditor = null;

    private final Short[] powersOfTwo = { (short) 0x0001, (short) 0x0002, (short) 0x0004,
            (short) 0x0008, (short) 0x0010, (short) 0x0020, (short) 0x0040,
            (short) 0x0080, (short) 0x0100, (short) 0x0200, (short) 0x0400 };

    /**
     * Stores the pattern cert error count for username as an RSA-encrypted, Base64-encoded string.
     * Returns true only when the database update reports success; any exception is logged and
     * gives false.
     */
    private boolean updatePatternCertError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            // PKCS1 padding is randomized, so the same count encrypts to a different string each
            // time. Reading it back needs the private key of this username's pair; the ciphertext
            // length equals the key's modulus size, e.g. 256 bytes for a 2048-bit key.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            if (dbHelper.updatePatternCertErrorCount(username, base64strEncrypt)) {
                return true;
            }
            return false;
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e7) {
            String strMessage = e7.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            // Runs on the early returns too, so the helper is closed whether the update succeeded,
            // failed or threw.
            if(dbHelper != null) dbHelper.close();
        }
        return false;
    }

    /**
     * Success means only that some value can be read back under key after the write; the read
     * value is not compared with the one written.
     */
    private boolean storeAndVerifyData(String key, int value) {
        String strValue = String.valueOf(value);

        setSharedPreferenceData(key, strValue);
        strValue = getSharedPreferenceData(key);

        if (strValue != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the verification codes this device offers, in the order of powersOfTwo. On API
     * levels below JELLY_BEAN_MR2 the list is empty.
     */
    private List<Short> getSupportedVerifications() {
        int currApiVersion = Build.VERSION.SDK_INT;
        List<Short> retList = new ArrayList<>();
        for (Short verifType : powersOfTwo) {
            // Only the bits 4, 128, 2 and 8 of powersOfTwo are ever checked; every other entry is
            // passed over and never added to the result.
            if ( verifType.shortValue() == 4 ) {
                if (currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    retList.add((short) 4);
                    continue;
                }
            } else if ( verifType.shortValue() == 128 ) {
                if ( currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    retList.add((short) 128);
                    continue;
                }
            } else if ( verifType.shortValue() == 2 ) {
                if ( currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Bit 2 is reported as the value 8, not 2, so callers see 8 in the list
                    // whenever this branch runs.
                    retList.add((short) 8);
                    continue;
                }
            } else if ( verifType.shortValue() == 8 ) {
                // Value 8 itself is never added; it is replaced by whatever fingerUtil offers on
                // Lollipop and above, and nothing at all is added when that returns null.
                if ( currApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Short OS_specific = fingerUtil.getAvailableVerification();
                    if (OS_specific !=null) retList.add(OS_specific);
                }
            }
        }
        return retList;
    }

    /**
     * Same scheme as updatePatternCertError, but writes the pattern pure error count. The two
     * counts are kept in separate columns and must be updated through their own method.
     */
    private boolean updatePatternPureError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            if (dbHelper.updatePatternPureErrorCount(username, base64strEncrypt)) {
                return true;
            }
            return false;
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            if(dbHelper != null) dbHelper.close();
        }
        return false;
    }

    /**
     * Same scheme as the pattern methods, but for the fingerprint pure error count. result stays
     * false unless the database update is reached and reports success.
     */
    private boolean updateFingerprintPureError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        boolean result = false;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if(cipher==null)
                return result;

            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            result = dbHelper.updateFingerprintPureErrorCount(username, base64strEncrypt);
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            if(dbHelper != null) dbHelper.close();
        }
        return result;
    }

    /**
     * Builds the facet identifier "android:apk-key-hash:" followed by the unpadded Base64 SHA-1 of
     * the signing certificate. A 20-byte digest gives 27 characters, so the result is 21 + 27 = 48
     * characters long. Returns null if the package name is empty, the package info is missing, or
     * one of the caught exceptions occurs.
     */
    private String getApkKeyHash() {
        String apkCertKeyHash = null;
        Certificate cert = null;
        try {
            String portion1 = "android:apk-key-hash:";
            // 1. 앱 서명 인증서 획득
            PackageInfo packageInfo = null;

            // From API level P the signature list is deprecated in favour of signingInfo, so the
            // flag and the field read below must change together.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            }

            String packName = context.getPackageName();
            if (packName == null || packName.length() <= 0 || packageInfo == null) {
                return null;
            }
            byte[] distributionCertificateArray;
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // Only the first signer is used; with several signers the hash depends on their
                // order.
                distributionCertificateArray = packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
            } else {
                distributionCertificateArray = packageInfo.signatures[0].toByteArray();
            }
            InputStream certStream = new ByteArrayInputStream(
                    distributionCertificateArray);
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X509");
            cert = certificateFactory.generateCertificate(certStream);
            // 2. 인증서를 SHA-1 Digest한 후 byte[]에 저장
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert.getEncoded());
            // 3. SHA-1로 digest한 결과를 Base64 기반으로 encoding
            String portion3 = Base64.encodeToString(publicKey,
                    Base64.NO_PADDING | Base64.NO_WRAP);
            // 4. 접두어와 인코딩 결과를 조합
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(portion1).append(portion3);
            apkCertKeyHash = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            String strMessage = e.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (PackageManager.NameNotFoundException e) {
            String strMessage = e.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "NameNotFoundException occurred " + "(" + strMessage + ")");
        } catch (CertificateEncodingException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateEncodingException occurred " + "(" + strMessage + ")");
        } catch (CertificateException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateException occurred " + "(" + strMessage + ")");
        }
        return apkCertKeyHash;
    }

    /**
     * The flag lives in Constants, so it is shared by every FidoUtil instance for the life of the
     * process.
     */
    private boolean isFacetIdCheckPassed() {
        return Constants.isIsFacetIdCheckPass();
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    private void markFacetIdCheckPassed() {
        Constants.setIsFacetIdCheckPass(true);
    }

    /**
     * Codes 10001 and 10002 clear the stored SECURE_PASSCODE preference and always report true.
     * Codes 10011 and 10012 delete the permanent passcode file and report whether that deletion
     * succeeded. Any other code changes nothing and returns false.
     */
    private boolean handlePasscodeError(int RC) {
        if (RC == 10001 || RC == 10002) {
            setSharedPreferenceData("SECURE_PASSCODE", null);
            return true;
        } else if (RC == 10011 || RC == 10012) {
            return FileUtil.deleteFile(Constants.PASSCODE_PERMANENT_PATH);
        }
        return false;
    }

}
