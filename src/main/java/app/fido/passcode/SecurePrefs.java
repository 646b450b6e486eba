package app.fido.passcode;

import app.crypto.CertStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fido.log.Logger;
import app.fido.storage.FidoDbHelper;

import toolbar.AppBarBinding;

import com.fendetra.androidustk;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.registration.AppConstants;

import errors.CryptoException;
import com.fendetra.exception.InitializeException;

import io.FileHelper;

import com.fendetra.fidota.auth.KeyPairProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class SecurePrefs
{
    // The fields also hold the views passed to the layout constructors below, hence untyped
    public Object editor;
    public final Object tag;
    public final Object powers;
    public Object context;
    public Object instance;
    public Object fingerprintKeys;
    public Object rsaHelper;
    public Object extraView;

    public SecurePrefs()
    {
        this.editor = null;
        this.tag = SecurePrefs.class.getSimpleName();
        this.powers = new Short[]{(short) Math.pow(2, 0), (short) Math.pow(2, 1), (short) Math.pow(2, 2), (short) Math.pow(2, 3), (short) Math.pow(2, 4), (short) Math.pow
                (2, 5), (short) Math.pow(2, 6), (short) Math.pow(2, 7), (short) Math.pow(2, 8), (short) Math.pow(2, 9), (short) Math.pow(2, 10)};
    }

    public SecurePrefs(Context cxt){
        this();
        this.context = cxt;
        if(this.instance == null){
            synchronized (SecurePrefs.class){
                if(this.instance == null){
                    this.instance = new SecurePrefs();
                }
            }
            FingerprintKeys keys = new FingerprintKeys(0);
            keys.tag = FingerprintKeys.class.getSimpleName();
            keys.editor = null;
            keys.registrationStatus = -1;
            keys.knownModels = new String[]{"SM-G900", "SM-G901", "SM-G906", "SM-N910", "SM-N916", "SM-N915", "SM-G850", "SM-T805", "SM-T807", "SM-T705", "SM-T707"};
            keys.context = cxt;
            if(keys.instance == null){
                synchronized (FingerprintKeys.class){
                    keys.instance = new FingerprintKeys();
                }
            }
            if(Build.BRAND.endsWith("samsung"))
                keys.registrationStatus = 1;
            else
                keys.registrationStatus = 2;
            this.fingerprintKeys = keys;
            this.rsaHelper = new KeyPairProvider();
        }
    }

    public SecurePrefs(ConstraintLayout rootLayout, AppBarBinding content, Button button, TextInputEditText firstInput,
            TextInputEditText secondInput, TextInputEditText thirdInput, TextInputLayout firstLayout,
            TextInputLayout secondLayout, TextInputLayout thirdLayout)
    {
        this.editor = content;
        this.tag = button;
        this.context = firstInput;
        this.fingerprintKeys = secondInput;
        this.instance = thirdInput;
        this.extraView = firstLayout;
        this.rsaHelper = secondLayout;
        this.powers = thirdLayout;
    }

    public SecurePrefs(MaterialCardView card, TextView firstText, TextView secondText, TextView thirdText,
            TextView fourthText, TextView fifthText, TextView sixthText, TextView seventhText)
    {
        this.editor = card;
        this.tag = firstText;
        this.context = secondText;
        this.fingerprintKeys = thirdText;
        this.instance = fourthText;
        this.extraView = fifthText;
        this.rsaHelper = sixthText;
        this.powers = seventhText;
    }

    public boolean isFingerprintChanged(String key)
    {
        FingerprintKeys keys = (FingerprintKeys) this.fingerprintKeys;
        boolean bResult = false;
        if(keys != null){
            Context keysContext = (Context) keys.context;
            String tmp = keysContext.getSharedPreferences("FingerInfo", 0).getString("CHECK_FINGERPRINT_CHANGED", null);
            if ((tmp != null) && tmp.equals("Y")) {
                String extInfo = null;
                String newExtInfo = null;
                String newInfo = null;

                extInfo = ((Context) keys.context).getSharedPreferences("FingerInfo", 0).getString("FINGERPRINT_EXTENSION", null);
                if (extInfo == null) {
                    String templt = "yyMMddHHmmss";
                    SimpleDateFormat sFormat = new SimpleDateFormat(templt, Locale.KOREA);
                    newExtInfo = sFormat.format(new Date());
                    newInfo = key + "_" + newExtInfo;

                } else {
                    newInfo = key + "_" + extInfo;
                }
                if(keys.ensureKey(newInfo)){
                    keys.putPref("FINGERPRINT_EXTENSION", newExtInfo);
                }

                // Unchanged only if the key still initialises and the stored fingerprint info still matches
                Cipher cipher = null;
                String keysTag = (String) keys.tag;
                try {
                    Cipher candidate = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    candidate.init(Cipher.ENCRYPT_MODE, (SecretKey) ((KeyStore) keys.tokenCreationEpochInSecs).getKey(newInfo, null));
                    String currentInfo = CertStore.getInstance().encode(keys.countEnrolledFingerprints((Context) keys.context).getBytes());
                    String savedInfo = ((Context) keys.context).getSharedPreferences("FingerInfo", 0).getString("FINGERPRINT_INFO", null);
                    if ((savedInfo != null) && savedInfo.equals(currentInfo)) {
                        cipher = candidate;
                    }
                } catch(NullPointerException npe){
                    Logger.log(keysTag, npe.toString());
                } catch(Exception e){
                    Logger.log(keysTag, e.toString());
                }

                if (cipher == null) {
                    bResult = true;
                }
            } else {
                keys.putPref("CHECK_FINGERPRINT_CHANGED", "N");
            }
        }

        return bResult;
    }

    public int loadSecureIntAlt(String key){
        String logTag = (String) tag;
        Context cxt = (Context) context;
        int result = 0;
        FidoDbHelper dbHelper = null;
        byte[] cipherText;
        String passcode;
        byte[] encodedKey;
        Cipher cipher;
        try {
            dbHelper = new FidoDbHelper(cxt);
            passcode = dbHelper.getPincodePureErrorCount(key);
            if (passcode != null) {
                KeyPair rsaKeyPair = ((KeyPairProvider) rsaHelper).getKeyPair(cxt, key);
                encodedKey = CertStore.getInstance().toolkit.base64Decode(passcode);
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, rsaKeyPair.getPrivate());
                cipherText = cipher.doFinal(encodedKey);
                result = Integer.parseInt(new String(cipherText));
            }
        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }
        return result;
    }

    public int loadSecureInt(String key)
    {
        String logTag = (String) tag;
        Context cxt = (Context) context;
        int result = 0;
        FidoDbHelper dbHelper = null;
        byte[] cipherText;
        String passcode;
        Cipher cipher;
        byte[] encodedKey;
        try {
            if (key != null) {
                dbHelper = new FidoDbHelper(cxt);
                passcode = dbHelper.getPincodeCertErrorCount(key);
                if (passcode != null) {
                    encodedKey = CertStore.getInstance().toolkit.base64Decode(passcode);
                    KeyPair rsaKeyPair = ((KeyPairProvider) rsaHelper).getKeyPair(cxt, key);
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, rsaKeyPair.getPrivate());
                    cipherText = cipher.doFinal(encodedKey);
                    result = Integer.parseInt(new String(cipherText));
                }
            }
        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }
        return result;
    }

    public void saveSecureIntAlt(int v, String key)
    {
        String logTag = (String) tag;
        Context cxt = (Context) context;
        String encodedKey;
        FidoDbHelper dbHelper = null;

        try {
            String str = String.valueOf(v);
            KeyPair keyPair = ((KeyPairProvider) rsaHelper).getKeyPair(cxt, key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] cipherText = cipher.doFinal(str.getBytes());
            encodedKey = CertStore.getInstance().toolkit.base64Encode(cipherText);
            dbHelper = new FidoDbHelper(cxt);
            dbHelper.fidoDb.insertPincodeCertInfo(key, encodedKey);

        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        } finally{
            if(dbHelper != null) dbHelper.close();
        }
    }


    public void saveSecureInt(int v, String key)
    {
        String logTag = (String) tag;
        Context cxt = (Context) context;
        String encodedKey;
        FidoDbHelper dbHelper = null;

        try {
            String str = String.valueOf(v);
            final KeyPair keyPair = ((KeyPairProvider) rsaHelper).getKeyPair(cxt, key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] cipherText = cipher.doFinal(str.getBytes());
            encodedKey = CertStore.getInstance().toolkit.base64Encode(cipherText);
            dbHelper = new FidoDbHelper(cxt);
            dbHelper.fidoDb.insertPincodePureInfo(key, encodedKey);

        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        } finally{
            if(dbHelper != null) dbHelper.close();
        }
    }

    public boolean isAuthRequired(int feature)
    {
        boolean result = false;
        switch(feature){
            case 10001:
            case 10002:
                result = (getPref("SECURE_PASSCODE") != null) ? true : false;
                break;
            case 10011:
            case 10012:
                String encryptedId = FileHelper.readStoredId(AppConstants.STORED_ID_NAME);
                if((encryptedId == null) || (encryptedId.isEmpty())){
                    result = false;
                }
                else{
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public byte[] encryptWithRsa(String rsaKeyName, String plainText)
    {
        String logTag = (String) tag;
        byte[] cipherText = null;
        try {
            KeyPair keyPair = ((KeyPairProvider) rsaHelper).getKeyPair((Context) this.context, rsaKeyName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            cipherText = cipher.doFinal(plainText.getBytes());

        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        }
        return cipherText;
    }

    public byte[] decryptWithRsa(String key, byte[] cipherText)
    {
        String logTag = (String) tag;
        byte[] plainTextBytes = null;
        try {
            KeyPair keyPair = ((KeyPairProvider) rsaHelper).getKeyPair((Context) this.context, key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            plainTextBytes = cipher.doFinal(cipherText);
        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        }
        return plainTextBytes;
    }

    public int getPrefInt(String target)
    {
        String secure = getPref(target);
        int result = 0;
        try{
            if(secure != null)
                result = Integer.parseInt(secure);
        }catch(NumberFormatException nfe){
            Logger.log((String) tag, nfe.toString());
        }
        return result;
    }


    public String getPref(String target)
    {
        SharedPreferences prefs = ((Context) context).getSharedPreferences("FingerInfo", 0);
        return prefs.getString(target, null);
    }

    public void putPref(String target, String info)
    {
        SharedPreferences prefs = ((Context) context).getSharedPreferences("FingerInfo", 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        this.editor = prefsEditor;
        prefsEditor.putString(target, info);
        ((SharedPreferences.Editor) this.editor).apply();
    }

    public byte[] crypt(byte[] src, byte[] key)
    {
        String logTag = (String) tag;
        byte[] retVal = null;
        androidustk abc = null;
        try {
            abc = new androidustk();
            abc.init(AppConstants.TOOLKIT_PARAM);
            try {
                retVal = abc.CERT_DecryptPrikey(key, src);
            } catch (NullPointerException e) {
                Logger.log(logTag, e.toString());
            } catch (Exception e) {
                Logger.log(logTag, e.toString());
            }
        } catch (InitializeException e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (abc != null) {
                abc.finish();
            }
        }
        return retVal;
    }

    public String getApkKeyHash(){
        String logTag = (String) tag;
        String result = null;
        try {
            Context cxt = (Context) context;
            byte[] bArrPubKeyData = null;
            String packageName = null;
            PackageInfo pInfo = null;

            if(Build.VERSION.SDK_INT >= 28) {
                pInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                pInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES);
            }

            packageName = cxt.getPackageName();
            if((packageName != null) && (packageName.length() > 0) && (pInfo != null)){
                if(Build.VERSION.SDK_INT >= 28) {
                    bArrPubKeyData = pInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
                } else {
                    bArrPubKeyData = pInfo.signatures[0].toByteArray();
                }
                if(packageName.equals("com.example.android")){
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(bArrPubKeyData);
                    String signHashBase64 = Base64.encodeToString(md.digest(), 0);
                    if (!signHashBase64.trim().equals(new String(CertStore.getInstance().toolkit.hexStringToBin("4b4c762b536e755835306142334658432b37624d754e624853574e7a50327232726e54597736626f6566303d")))) {
                        return new String(CertStore.getInstance().toolkit.hexStringToBin("616e64726f69643a61706b2d6b65792d686173683a6472364d2f66743563336c306e6f6d723568336d44436f53517a51"));
                    }
                }

                ByteArrayInputStream bIn = new ByteArrayInputStream(bArrPubKeyData);
                CertificateFactory cFact = CertificateFactory.getInstance("X509");
                Certificate cert = cFact.generateCertificate(bIn);

                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] pubKey = cert.getEncoded();
                md.update(pubKey);
                result = "android:apk-key-hash:" + Base64.encodeToString(md.digest(), Base64.NO_PADDING | Base64.NO_WRAP);
            }
        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        }
        return result;
    }

}
