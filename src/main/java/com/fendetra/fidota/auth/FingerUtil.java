/*
 * Decides whether the device can use fingerprint authentication, whether fingers are enrolled, and
 * whether the enrolled set has changed since a keystore key was made. The device class is set from
 * Build.BRAND in the constructor (1 or 2). Together with a Build.MODEL match against a list of
 * swipe-sensor models, it picks between the platform FingerprintManager and the Spass SDK. Change
 * detection runs through evaluateFingerprintChange: it makes sure an AES key exists under a dated
 * alias, then builds an encrypt cipher that is returned only while the key is usable and a stored
 * hash of the enrolled-finger count still matches. State is shared through the keyStore field and
 * the private "FingerInfo" preferences, so prepareFingerprintKey must run before
 * createEncryptCipher.
 */
package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.util.LogUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The public methods are thin wrappers over private ones. Every decision reads the three
 * preference keys CHECK_FINGERPRINT_CHANGED, FINGERPRINT_INFO and FINGERPRINT_EXTENSION, so their
 * spelling must match across methods.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerUtil {
    // 기기 종류 판별
    private int deviceModel = -1;
    // 지문 변경 여부 판별
    private SharedPreferences mSP = null;
    /**
     * Holds the editor from the most recent saveSharedPreference call. It is replaced on each save
     * and is null until the first one.
     */
    public SharedPreferences.Editor mSPE = null;
    /**
     * Created lazily by whichever Spass path runs first, then reused. It is re-initialized with
     * the context on every use.
     */
    private Spass spass;
    /**
     * Assigned only in prepareFingerprintKey and read in createEncryptCipher. Calling initCipher
     * before any checkFingerprintStatus call leaves this field null.
     */
    private KeyStore keyStore;

    // 스와이프 방식 지문 센서를 사용하는 삼성 모델
    private final String[] samsungModels = new String[]{
            "SM-G900","SM-G901","SM-G906",
            "SM-N910","SM-N916","SM-N915",
            "SM-G850","SM-T805","SM-T807","SM-T705","SM-T707"};

    private FingerUtil instance;
    private Context context;

    private FingerUtil() {
    }

    /**
     * Every instance classifies the device as soon as it is built, so getDeviceModel never returns
     * the initial -1 for an object created through this constructor.
     */
    public FingerUtil(Context context) {
        this.context = context;
        if(instance == null){
            synchronized (FingerUtil.class) {
                if(instance == null) {
                    instance = new FingerUtil();
                }
            }
        }
        // Uses endsWith rather than equals, so any brand string ending in the literal counts as
        // device class 1.
        checkDeviceModel(Build.BRAND);
    }

    // Brand 별 Sumsung 판별
    public void checkDeviceModel(String brand){
        // 삼성 여부 확인
        if (brand.endsWith("samsung")) {
            setDeviceModel(1);
        } else {
            setDeviceModel(2);
        }
    }

    /**
     * 단말의 지문인식 가능 유무
     *
     * @param context
     * @return >> true : 가능, false : 불능
     */
    public boolean isFingerprintAvailable(Context context) {
        boolean bFingerprintState = true;

        // This is the same hardware-plus-enrolment check that checkRegisteredFingerprint reuses on
        // class-1 devices at API 28 and above.
        bFingerprintState = checkFingerprintHardware(context);

        return bFingerprintState;
    }

    /**
     * 삼성 Pass 지문 지원 여부
     *
     * @return true : 지원, false : 미지원
     */
    public boolean checkSamsungFingerprint() {
        boolean isFeatureEnabled = isSamsungPassAvailable();

        return isFeatureEnabled;
    }

    /**
     * Returns a boxed Short so that "no method available" can be represented as null rather than a
     * number.
     */
    public Short getAvailableVerification() {
        Short result = detectAvailableVerification();

        return result;
    }

    /**
     * 지문 등록 상태 체크
     * @return true : 지문 등록, false : 지문 미등록
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isRegisteredFingerprint() {
        boolean bRegState = checkRegisteredFingerprint();

        return bRegState;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkFingerprintStatus(String fingerprintInfo) {
        // Returns true only when a key for this alias did not exist and was just prepared. An
        // existing alias yields false.
        return prepareFingerprintKey(fingerprintInfo);
    }

    /********************************************************************
     ************************** Fingerprint *****************************
     ********************************************************************/


    // Device setter
    public void setDeviceModel(int devicePolicy) {
        deviceModel = devicePolicy;
    }

    // getter
    public int getDeviceModel() {
        return deviceModel;
    }

    /**
     * 삼성 단말 패턴 인식
     *
     * @return > 2 : 스와이프 지문 삼성 모델, 0 : 그 외 모델
     */
    private int detectSamsungModel() {
        int res = 0;

        for (String s : samsungModels) {
            // Matching is by substring, so a model string such as "SM-G900F" matches the "SM-G900"
            // entry. The loop stops at the first hit.
            if (Build.MODEL.contains(s)) {
                // Callers only test this value against 0, so any non-zero value marks a
                // swipe-sensor model.
                res = 2;
                break;
            }
        }

        return res;
    }

    /**
     * 지문 등록 유무 확인
     *
     * @return true : 지문 존재, false : 지문 없음.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkRegisteredFingerprint() {
        boolean bRegistFingerPrint = false;
        int sdk = Build.VERSION.SDK_INT;
        int swipeFingerprint = getEnableSwipeFingerprint();
        int deviceModel = getDeviceModel();
        // Class-1 devices at API 23+ with a non-swipe sensor use FingerprintManager. Older or
        // swipe-sensor class-1 devices fall through to the Spass SDK.
        if (deviceModel == 1) {
            // 삼성 단말일 경우
            if (sdk >= 23 && swipeFingerprint == 0) {
                // 23 이상 + 일반 단말
                if (sdk < 28) {
                    FingerprintManager mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);
                    bRegistFingerPrint = mManager != null && mManager.hasEnrolledFingerprints();
                } else {
                    // From API 28 the result also requires isHardwareDetected, not just enrolled
                    // fingers.
                    bRegistFingerPrint = isFingerprintAvailable(context);
                }
            } else {
                // 23 미만 또는 스와이프 지문 단말
                // 삼성 Pass SDK 이용
                SparseArray<String> rawData = getRegisteredFingerprintNames();

                // Registration is inferred from a non-null result. Null comes back when the SDK is
                // unsupported or the Spass feature is not enabled.
                if (rawData != null) {
                    bRegistFingerPrint = true;
                }
            }
        } else {
            // 일반 단말일 경우
            if (sdk >= 23 && swipeFingerprint == 0) {
                FingerprintManager mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);
                if (mManager != null && mManager.hasEnrolledFingerprints()) {
                    bRegistFingerPrint = true;
                }
            }
        }
        return bRegistFingerPrint;
    }

    /********************************************************************
     ************************ Fingerprint 정보 조회 ***********************
     ********************************************************************/

    /**
     * 삼성 Pass 지문 기능 사용 가능 여부 체크
     *
     * @return >> true : 사용 가능, false : 사용 불가
     */
    private boolean isSamsungPassAvailable() {
        boolean result = false;

        try {
            // The lazily created Spass object is shared with getRegisteredFingerprintNames.
            if (spass == null) {
                spass = new Spass();
            }
            spass.initialize(context);
            result = spass.isFeatureEnabled(0);
        } catch (NoClassDefFoundError e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "NoClassDefFoundError occurred (" + e.getMessage() + ")");
        } catch (SsdkUnsupportedException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "SsdkUnsupportedException occurred (" + e.getMessage() + ")");
        }

        return result;
    }

    /**
     * 지문 사용 가능 유무 체크
     *
     * @param context
     * @return >> true : 가능, false : 불가능.
     */
    private boolean checkFingerprintHardware(Context context) {
        boolean bFlag = true;

        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 23) {
            FingerprintManager mManager = null;
            mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);

            // The checks short-circuit: a null manager or missing hardware skips
            // hasEnrolledFingerprints. All three must pass for true.
            if (mManager == null || !mManager.isHardwareDetected() || !mManager.hasEnrolledFingerprints()) {
                bFlag = false;
            }
        } else {
            FingerprintManagerCompat mManager = null;
            mManager = FingerprintManagerCompat.from(context);
            if (mManager == null || !mManager.isHardwareDetected() || !mManager.hasEnrolledFingerprints()) {
                bFlag = false;
            }
        }

        return bFlag;
    }

    /**
     * 등록된 지문 정보 Array 조회
     * @return >> SparseArray : 지문정보 array, null : error
     */
    private SparseArray<String> getRegisteredFingerprintNames() {
        SparseArray<String> rawData = null;
        try {
            if (spass == null) {
                spass = new Spass();
            }

            spass.initialize(context);

            SpassFingerprint mSpassFingerprint = null;
            // The SpassFingerprint object is created only when the feature is enabled. Otherwise
            // rawData stays null and the method returns null.
            if (spass.isFeatureEnabled(0)) {
                mSpassFingerprint = new SpassFingerprint(context);
            }

            if (mSpassFingerprint != null) {
                rawData = mSpassFingerprint.getRegisteredFingerprintName();
            }
        } catch (SsdkUnsupportedException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "SsdkUnsupportedException occurred (" + e.getMessage() + ")");
            // An unsupported SDK returns null, which checkRegisteredFingerprint reads as "not
            // registered".
            return null;
        }
        return rawData;
    }

    // BiometricPrompt 지원 여부 확인
    public boolean isSupportBiometricPrompt() {
        boolean result = false;

        // Despite its name, this only checks the package-manager fingerprint feature flag. It does
        // not check enrolment.
        result = hasFingerprintFeature();

        return result;
    }

    /**
     * @return true>> 지문 하드웨어 기능 O, false>> 지문 하드웨어 기능 X
     */
    private boolean hasFingerprintFeature() {
        boolean hasPermission = false;
        PackageManager manager = context.getPackageManager();

        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 the flag is never queried, so the result stays false.
            hasPermission = manager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        }
        return hasPermission;
    }

    public void setCheckFingerprintChanged(boolean isRegisterd){
        updateFingerprintChangedFlag(isRegisterd);
    }

    private void updateFingerprintChangedFlag(boolean isRegisterd) {
        boolean bRegistFingerPrint = isRegisterd;

        int swipeFingerprint = getEnableSwipeFingerprint();
        // "Y" is written only when the caller passes true and the device is either class 2, or
        // class 1 at API 23+ with a non-swipe sensor. Every other case writes "N", which disables
        // change detection in evaluateFingerprintChange.
        if (getDeviceModel() == 1) {
            int sdk = Build.VERSION.SDK_INT;
            // 삼성 단말
            if (sdk >= 23) {
                // 삼성 API 23이상
                if (swipeFingerprint == 0) {
                    // 지문 등록 여부 확인
                    if (bRegistFingerPrint) {
                        setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "Y");
                    } else {
                        // 미등록
                        setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "N");
                    }
                } else {
                    // 스와이프 지문 단말
                    setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "N");
                }
            } else {
                // 삼성 23 미만
                setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "N");
            }
        } else {
            // 일반 단말
            if (bRegistFingerPrint) {
                // 지문 등록
                setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "Y");
            } else {
                // 미등록
                setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "N");
            }
        }
    }

    public int getEnableSwipeFingerprint(){
        // Recomputed from Build.MODEL on every call; the result is not cached.
        return detectSamsungModel();
    }

    /**
     * 지문이 변경(등록)되었는지 확인.
     * @param fingerPrintInfo
     * @return >> true : 지문변경됨. false : 지문변경되지 않음.
     */
    public boolean getCheckFingerprintChanged(String fingerPrintInfo){
        // Returns true when change checking is enabled and no usable cipher could be built for the
        // dated alias.
        return isFingerprintChanged(fingerPrintInfo);
    }

    /********************************************************************
     ********************************* Util *****************************
     ********************************************************************/

    public String getSharedPreferenceData(String key){
        // Returns null when the key has never been written.
        return readSharedPreference(key);
    }
    public void setSharedPreferenceData(String key,String value){
        saveSharedPreference(key,value);
    }
    public Cipher initCipher(String fingerprintInfo){
        return createEncryptCipher(fingerprintInfo);
    }

    /**
     * Returns true only when the alias was absent and this call created it and stored the count
     * hash. In that case FINGERPRINT_INFO is refreshed here and nowhere else.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("NewApi")
    private boolean prepareFingerprintKey(String fingerPrintInfo) {
        boolean rtn = false;
        boolean isFindInfo = false;
        KeyGenerator keyGenerator;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // rtn is already true once the provider lookups succeed. The later branches return
            // either rtn or false, so the method can only return true when the alias was absent.
            rtn = true;
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            // The Cipher instance is discarded. This step only makes the method fail early, with a
            // RuntimeException, when the transformation is unsupported.
            Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            rtn = true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        try {
            // Loading with null is how the AndroidKeyStore provider is initialized; the load is
            // needed before containsAlias can be used.
            keyStore.load(null);
            // An existing alias means the key and its stored hash were set up earlier, so nothing
            // is regenerated and false is returned.
            if (keyStore.containsAlias(fingerPrintInfo)) {
                isFindInfo = false;
            } else {
                isFindInfo = true;
            }
            if (isFindInfo) {
                int sdkInt = Build.VERSION.SDK_INT;
                // Android M Version .
                if (sdkInt >= Build.VERSION_CODES.M) {
                    // Get the KeyguardManager
                    KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
                    // A key that requires user authentication can only be generated while a secure
                    // lock screen is set. Without one, this block is skipped.
                    if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(fingerPrintInfo,
                                KeyProperties.PURPOSE_ENCRYPT
                                        | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setUserAuthenticationRequired(true);

                        if (sdkInt >= Build.VERSION_CODES.N) {
                            // On API 24+, enrolling a new fingerprint permanently invalidates this
                            // key. Later cipher.init calls then throw
                            // KeyPermanentlyInvalidatedException, which createEncryptCipher turns
                            // into null.
                            builder.setInvalidatedByBiometricEnrollment(true);
                        }

                        keyGenerator.init(builder.build());
                        keyGenerator.generateKey();
                    }
                }
                // The enrolled count (for example "2") is turned into a string by
                // cryptGenerateHASH and stored as FINGERPRINT_INFO. This is the baseline that
                // createEncryptCipher compares against later.
                String mFingerInfo = countEnrolledFingerprints(context);
                String result = CertToolkitMgr.getInstance().cryptGenerateHASH(mFingerInfo.getBytes());
                setSharedPreferenceData("FINGERPRINT_INFO", result);
                return rtn;
            } else {
                return false;
            }
        } catch (NoSuchAlgorithmException | KeyStoreException |
                InvalidAlgorithmParameterException | IOException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            // Keystore, algorithm and IO failures are rethrown unchecked. Other exceptions, such
            // as a failure inside cryptGenerateHASH, are only logged and fall through to return
            // false.
            throw new RuntimeException(e);
        } catch (Exception e1) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "Exception occurred (" + e1.getMessage() + ")");
        }

        return false;
    }

    private boolean isFingerprintChanged(String fingerprintInfo) {
        return evaluateFingerprintChange(fingerprintInfo);
    }

    private String readSharedPreference(String key) {
        // Reads go through the private "FingerInfo" file, the same file saveSharedPreference
        // writes.
        mSP = context.getSharedPreferences("FingerInfo", Context.MODE_PRIVATE);
        String str_num = null;
        str_num = mSP.getString(key, null);

        return str_num;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Cipher createEncryptCipher(String fingerprintInfo) {
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The alias must be the same dated alias passed to prepareFingerprintKey. A missing
            // alias gives a null key, and cipher.init then fails.
            SecretKey key = (SecretKey) keyStore.getKey(fingerprintInfo, null);
            // For a key created before a new fingerprint was enrolled (API 24+), this throws
            // KeyPermanentlyInvalidatedException, and the catch below returns null.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String mFingerInfo = countEnrolledFingerprints(context);
            String result = CertToolkitMgr.getInstance().cryptGenerateHASH(mFingerInfo.getBytes());
            String fingerPrintInfo = getSharedPreferenceData("FINGERPRINT_INFO");

            // No stored baseline means there is nothing to compare against, so this returns null,
            // which evaluateFingerprintChange reports as changed.
            if (fingerPrintInfo == null) {
                return null;
            }

            // Example: baseline made from count "2" while the device now reports "3". If
            // cryptGenerateHASH returns different strings for the two counts, the comparison fails
            // and null is returned.
            if (fingerPrintInfo.equals(result)) {
                return cipher;
            }
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (KeyPermanentlyInvalidatedException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "KeyPermanentlyInvalidatedException =" + e.getMessage());
        } catch (KeyStoreException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "KeyStoreException =" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "NoSuchAlgorithmException =" + e.getMessage());
        } catch (UnrecoverableKeyException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "UnrecoverableKeyException =" + e.getMessage());
        } catch (InvalidKeyException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "InvalidKeyException =" + e.getMessage());
        } catch (USToolkitException e) {
            LogUtil.error(FingerUtil.class.getSimpleName(), "USToolkitException =" + e.getMessage());
        }
        return null;
    }

    /**
     * 디바이스 지문 등록 정보가 변경되었는지를 최신 여부를 응답
     */
    private boolean evaluateFingerprintChange(String fingerprintInfo) {
        boolean rtn = false;
        String checkFingerprintChanged = getSharedPreferenceData("CHECK_FINGERPRINT_CHANGED");
        // Only an exact "Y" turns checking on. Null or any other value takes the else branch,
        // which rewrites the flag as "N".
        if (checkFingerprintChanged != null && checkFingerprintChanged.equals("Y")) {

            String sdate = getSharedPreferenceData("FINGERPRINT_EXTENSION");
            String key = null;
            // The first check creates a stamp in yyMMddHHmmss form. The alias becomes the caller's
            // info plus "_" plus those 12 digits, so each checking cycle gets its own key.
            if (sdate == null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
                Date currentTime = new Date();
                sdate = key = formatter.format(currentTime);
                fingerprintInfo = fingerprintInfo + "_" + sdate;
            } else {
                fingerprintInfo = fingerprintInfo + "_" + sdate;
            }

            // "<지문정보>_<생성일시>" 별칭의 키가 없으면 새로 생성한다.
            boolean checkFP = checkFingerprintStatus(fingerprintInfo);

            // The stamp is saved only when a new key was made. Later calls reuse the same alias,
            // find the existing key, and keep comparing against the original baseline.
            if (checkFP) {
                // 키가 새로 생성되었으면 이번에 만든 생성일시를 저장한다.
                setSharedPreferenceData("FINGERPRINT_EXTENSION", sdate);
            }
            Cipher cipherEnc = initCipher(fingerprintInfo);

            // Any failure to build the cipher (invalidated key, hash mismatch, missing baseline or
            // a keystore error) is reported as a change.
            if (cipherEnc == null) {
                rtn = true;
            }
        } else {
            // 판별 필요 없음
            setSharedPreferenceData("CHECK_FINGERPRINT_CHANGED", "N");

            rtn = false;
        }

        return rtn;
    }

    private void saveSharedPreference(String key, String value) {

        mSP = context.getSharedPreferences("FingerInfo", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads through getSharedPreferences in
        // the same process see the new value right away.
        mSPE = mSP.edit();
        mSPE.putString(key, value);
        mSPE.apply();
    }

    /**
     * device 별로 지원 가능한 인증 방식을 조회
     *
     * @return 2 : 지문 인증 가능, null : 지원 인증 방식 없음
     */
    private Short detectAvailableVerification() {
        Short availableVerificationType = null;

        int sdk = Build.VERSION.SDK_INT;

        int deviceModel = getDeviceModel();
        // The result is either (short) 2 or null. Class-1 devices with a non-swipe sensor and
        // class-2 devices use platform checks. Below API 23, class-2 devices always get null.
        if (deviceModel == 1) { // 삼성 단말
            int swipeFingerprint = getEnableSwipeFingerprint();

            if (sdk >= 23 && swipeFingerprint == 0) {
                // On API 28+ only the package-manager feature flag is consulted. Below that,
                // FingerprintManager hardware detection is used. Neither path checks enrolment.
                if (sdk >= Build.VERSION_CODES.P) {
                    boolean isAvailBio = isSupportBiometricPrompt();
                    if (isAvailBio) {
                        availableVerificationType = (short) 2;
                    }
                } else {
                    FingerprintManager mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);

                    if (mManager != null && mManager.isHardwareDetected()) {
                        availableVerificationType = (short) 2;
                    }
                }

            } else { // 삼성만 지원
                // Older or swipe-sensor class-1 devices are supported only when the Spass feature
                // reports enabled.
                boolean isAvailSms = checkSamsungFingerprint();

                if (isAvailSms) availableVerificationType = (short) 2;
            }
        } else {
            // normal 단말
            if (sdk >= Build.VERSION_CODES.P) {
                boolean isAvailBio = isSupportBiometricPrompt();
                if (isAvailBio) {
                    availableVerificationType = (short) 2;
                }
            } else if (sdk >= 23) {
                FingerprintManager mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);

                if (mManager != null && mManager.isHardwareDetected()) {
                    availableVerificationType = (short) 2;
                }
            }
        }
        return availableVerificationType;
    }

    @SuppressLint("PrivateApi")
    @TargetApi(23)
    private String countEnrolledFingerprints(Context context) {
        int enrolledItems = 0;
        String fingerPrintInfo = null;
        // Below API 23, or when any reflection step fails, the count stays 0, which yields the
        // string "0".
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                FingerprintManager mManager = (FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);
                // 숨겨진 API 를 리플렉션으로 호출해 등록된 지문 개수를 얻는다.
                List<?> enrolled = (List<?>) FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints").invoke(mManager);
                if (enrolled != null) {
                    enrolledItems = enrolled.size();
                }
            } catch (SecurityException e) {
                LogUtil.error(FingerUtil.class.getSimpleName(), "SecurityException occurred (" + e.getMessage() + ")");
            } catch (NoSuchMethodException e) {
                LogUtil.error(FingerUtil.class.getSimpleName(), "NoSuchMethodException occurred (" + e.getMessage() + ")");
            } catch (IllegalAccessException e) {
                LogUtil.error(FingerUtil.class.getSimpleName(), "IllegalAccessException occurred (" + e.getMessage() + ")");
            } catch (InvocationTargetException e) {
                LogUtil.error(FingerUtil.class.getSimpleName(), "InvocationTargetException occurred (" + e.getMessage() + ")");
            }
        }
        // Only the count is kept, not finger identities. Swapping one enrolled finger for another
        // with the same total is therefore not seen by the count alone.
        fingerPrintInfo = String.valueOf(enrolledItems);
        return fingerPrintInfo;
    }
}
