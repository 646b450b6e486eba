package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.pattern.util.Pattern;
import com.fendetra.pattern.util.PatternUtil;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class FidoUtil {
    private FidoUtil instance;
    private Context context;              // Context
    private SharedPreferences preferences = null;//공유 프리퍼어런스(SharedPreferences)
    private SharedPreferences.Editor preferencesEditor = null;//공유 프리퍼어런스(SharedPreferences) Editor
    private KeyPairProvider keyManager;            // 키페어 관리자
    private PatternUtil patternUtil;               // 패턴 Util
    private FingerUtil fingerUtil;
    /**
     * 지문 인증 오류 횟수를 사용자 키로 암호화하여 DB에 저장
     *
     * @param userName   사용자명
     * @param errorCount 저장할 오류 횟수
     * @return 저장 성공 여부
     */
    private boolean updateFingerprintErrorCount(String userName, int errorCount) {
        String errorCountStr = String.valueOf(errorCount);
        boolean ret = false;
        DBHelper dbHelper = null;
        try {
            // The count is encrypted with the per-user key pair, so only that user's private key
            // (see decryptWithPrivateKey) can read it back. RSA with PKCS1 padding is randomized,
            // so storing the same count twice gives different Base64 strings; compare decrypted
            // values, never stored ones.
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (cipher != null) {
                cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

                // The plaintext is the decimal text of the count, for example 3 becomes the single
                // byte "3". Negative values keep their minus sign.
                byte[] encrypted = cipher.doFinal(errorCountStr.getBytes());
                String encryptedString = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);

                dbHelper = new DBHelper(context);
                // The result is false unless the DB update itself reports success; every exception
                // above is logged and also ends in false.
                ret = dbHelper.updateFingerprintCertErrorCount(userName, encryptedString);
            }
        } catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            // The helper is created only after encryption succeeds, so it can still be null here
            // when the key or cipher step threw.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return ret;
    }

    /**
     * 인증수단 타입에 해당하는 패턴 정보가 저장되어 있는지 확인
     *
     * @param fidoType 인증수단타입
     * @return 패턴 정보 사용 가능 여부
     */
    private boolean isPatternAvailable(int fidoType) {
        boolean retBool = false;
        // Types 10001 and 10002 are checked against the "SECURE_PATTERN" preference, while 10011
        // and 10012 are checked against the permanent pattern file. Any other type returns false.
        if (fidoType == 10001 || fidoType == 10002) {
            if (getSharedPreferenceData("SECURE_PATTERN") != null) {
                retBool = true;
            }
        } else if (fidoType == 10011 || fidoType == 10012) {
            String pattern = FileUtil.readFile(Constants.PATTERN_PERMANENT_PATH, "ccia");
            // An existing but empty file counts as no pattern.
            if (pattern != null && pattern.length() != 0) {
                retBool = true;
            }
        }
        return retBool;
    }

    /**
     * 전자서명키페어 저장
     *
     * @param signCert       발급받은 인증서 data
     * @param priKey         발급받은 개인키 정보(기본키 포함) data
     * @param priKeyPassword 발급받은 개인키 정보(기본키 포함) 암호 data
     * @return 저장 성공 여부
     */
    private boolean storeSignKeyPair(byte[] signCert, byte[] priKey, byte[] priKeyPassword) {
        try {
            //발급받은 전자서명 인증서를 hex 문자열로 변환하여 저장
            setSharedPreferenceData("SIGN_CERT", CertToolkitMgr.getInstance().utilBinToHexString(signCert));
            //Cert password 가 기본 암호가 아닌 경우 변경한다.
            if (!(new String(priKeyPassword)).equalsIgnoreCase("DEFAULT_CERT_PASSWORD")) {
                byte[] updatePriKey = changeCertPassword(priKeyPassword, priKey);
                setSharedPreferenceData("SIGN_PRIVATE_KEY", CertToolkitMgr.getInstance().utilBinToHexString(updatePriKey));
            } else {
                setSharedPreferenceData("SIGN_PRIVATE_KEY", CertToolkitMgr.getInstance().utilBinToHexString(priKey));
            }
            // Success requires both entries to read back as non-null and non-blank after trimming.
            // Values that are present but blank return false and are left in place.
            if (getSharedPreferenceData("SIGN_CERT") != null && getSharedPreferenceData("SIGN_PRIVATE_KEY") != null) {
                if (getSharedPreferenceData("SIGN_CERT").trim().length() > 0 && getSharedPreferenceData("SIGN_PRIVATE_KEY").trim().length() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // When either entry reads back as null, both are reset to empty strings so that a
                // half-stored key pair never remains.
                setSharedPreferenceData("SIGN_CERT", "");
                setSharedPreferenceData("SIGN_PRIVATE_KEY", "");
                return false;
            }
        } catch (USToolkitException e) {
            // Only toolkit failures are caught here; any other runtime exception propagates to the
            // caller.
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }
        return false;
    }

    /**
     * 암호 입력 오류 횟수 업데이트
     *
     * @param userName    사용자명
     * @param errorCount 저장할 오류 횟수
     * @return 저장 성공 여부
     */
    private boolean updatePasscodeErrorCount(String userName, int errorCount) {
        String errorCountStr = String.valueOf(errorCount);

        DBHelper dbHelper = null;
        try {
            // Same scheme as the fingerprint counter: a per-user RSA public key, the decimal text
            // of the count, then Base64. Only the target column differs.
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

            byte[] encrypted = cipher
                    .doFinal(errorCountStr.getBytes());
            String encryptedString = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encrypted);
            dbHelper = new DBHelper(context);
            // Returning inside try still runs the finally block, so the DB helper is closed on
            // both the success and failure paths.
            return dbHelper.updatePasscodePureErrorCount(userName, encryptedString);
        } catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "NoSuchAlgorithmException occurred (" + e.getMessage()
                            + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "IllegalBlockSizeException occurred (" + e.getMessage()
                            + ")");
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(),
                    "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }
    /**
     * 개인키를 이용하여 데이터 복호화
     *
     * @param userName 사용자명
     * @param data     복호화할 데이터
     * @return 복호화된 값
     */
    private byte[] decryptWithPrivateKey(String userName, byte[] data) {
        try {
            // Returns null on any failure, including a wrong key or corrupted ciphertext
            // (BadPaddingException). Callers cannot tell a failure from a missing value, so they
            // must null-check.
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return cipher.doFinal(data);
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    private void storeFingerInfo(String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE, so the "FingerInfo" file is readable only by this app.
        // Note that this reassigns the shared preferences and editor fields to that file rather
        // than using a local variable.
        FidoUtil.this.preferences = context.getSharedPreferences("FingerInfo", 0);
        FidoUtil.this.preferencesEditor = preferences.edit();

        FidoUtil.this.preferencesEditor.putString(key, value);
        // apply() writes to disk asynchronously and reports no result, so this method cannot
        // signal a failed write; a read right after it still sees the new value in memory.
        FidoUtil.this.preferencesEditor.apply();
    }

    /**
     * 디바이스 공개키를 이용하여 데이터 암호화
     *
     * @param plain 암호화할 데이터
     * @return 암호화된 값
     */
    private byte[] encryptWithDevicePublicKey(byte[] plain) {
        try {
            // A missing device key pair, or one without a public half, falls through to return
            // null without logging anything.
            KeyPair keyPair = keyManager.getDeviceKeyPair(context);
            if (keyPair != null && keyPair.getPublic() != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
                return cipher.doFinal(plain);
            }
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 공개키를 이용하여 데이터 암호화
     *
     * @param userName 사용자명
     * @param data     암호화할 데이터
     * @return 암호화된 값
     */
    private byte[] encryptTextWithKey(String userName, String data) {
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            // getBytes() uses the platform default charset, so the decrypting side must decode
            // with the same charset. RSA/PKCS1 limits the plaintext to the key size in bytes minus
            // 11; longer text throws IllegalBlockSizeException, and this method then returns null.
            return cipher.doFinal(data.getBytes());
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 패턴 최소값 설정, 패턴 Util 이 없으면 먼저 초기화
     *
     * @param locMin 설정할 최소값 패턴
     * @return 최소값설정 성공여부
     */
    private boolean setMinPattern(Pattern locMin) {
        // The pattern util is created on first use. initPattern() must leave patternUtil non-null,
        // otherwise the next line throws NullPointerException.
        if (patternUtil == null) {
            initPattern();
            return patternUtil.setPatternMinNode(locMin);
        } else {
            return patternUtil.setPatternMinNode(locMin);
        }
    }

    /**
     * 디바이스 개인키를 이용하여 데이터 복호화
     *
     * @param data 복호화할 데이터
     * @return 복호화된 값
     */
    private byte[] decryptWithDevicePrivateKey(byte[] data) {
        try {
            // As with encryption, a missing device key pair or private half silently yields null.
            KeyPair keyPair = keyManager.getDeviceKeyPair(context);
            if (keyPair != null && keyPair.getPrivate() != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                return cipher.doFinal(data);
            }
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 패턴 최대값 설정, 패턴 Util 이 없으면 먼저 초기화
     *
     * @param locMax 설정할 최대값 패턴
     * @return 최대값설정 성공여부
     */
    private boolean setMaxPattern(Pattern locMax) {
        // Uses the same lazy initialization as setMinPattern, so the min and max settings share
        // one PatternUtil instance.
        if (patternUtil == null) {
            initPattern();
            return patternUtil.setPatternMaxNode(locMax);
        } else {
            return patternUtil.setPatternMaxNode(locMax);
        }
    }

    /**
     * 알고리즘 정의명 얻기
     *
     * @param algorithm 알고리즘값
     * @return 알고리즘에 해당하는 정의명, 없으면 null
     */
    private String getAlgorithmName(int algorithm) {
        String algorithmName = null;

        // Code 1100 is handled before the switches. The PKCS codes (1111 to 1115) and PSS codes
        // (1121 to 1125) do not overlap, so at most one switch assigns a name.
        if (algorithm == 1100) {
            algorithmName = "USC_ALG_SIGN_CERTSIGN";//알고리즘
        } else {
            //pkcs
            switch (algorithm) {
                case 1111:
                    algorithmName = "USC_ALG_SIGN_MD5WithRSA_PKCS";
                    break;
                case 1112:
                    algorithmName = "USC_ALG_SIGN_SHA1WithRSA_PKCS";
                    break;
                case 1113:
                    algorithmName = "USC_ALG_SIGN_SHA256WithRSA_PKCS";
                    break;
                case 1114:
                    algorithmName = "USC_ALG_SIGN_SHA384WithRSA_PKCS";
                    break;
                case 1115:
                    algorithmName = "USC_ALG_SIGN_SHA512WithRSA_PKCS";
                    break;
            }//end switch

            //pss
            switch (algorithm) {
                case 1121:
                    algorithmName = "USC_ALG_SIGN_MD5WithRSA_PSS";
                    break;
                case 1122:
                    algorithmName = "USC_ALG_SIGN_SHA1WithRSA_PSS";
                    break;
                case 1123:
                    algorithmName = "USC_ALG_SIGN_SHA256WithRSA_PSS";
                    break;
                case 1124:
                    algorithmName = "USC_ALG_SIGN_SHA384WithRSA_PSS";
                    break;
                case 1125:
                    algorithmName = "USC_ALG_SIGN_SHA512WithRSA_PSS";
                    break;
            }//end switch
        }//end if

        // Any code outside these eleven values returns null, so callers must check the result
        // before using it as a name.
        return algorithmName;
    }
}
