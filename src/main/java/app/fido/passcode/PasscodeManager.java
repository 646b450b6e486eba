/*
 * Reads passcode settings from the launching Intent into a PasscodeConfig, then checks an entered
 * passcode against a stored form picked by dataMode: a preference or a file, held as a hash, an
 * RSA-wrapped value or plain text. Each failed check raises a per-user counter in SecurePrefs (the
 * Alt methods when AppConstants.appType is 1) and goes through showError, which picks a dialog
 * title and an optional FidoResult. On success, finishWithResult shows a dialog, stores the key
 * marker, runs a FIDO registration or authentication through fidoClient and returns its response.
 * passcodeStore and fidoClient are not set by the constructor, so they must be assigned before any
 * checking, counting or storing.
 */
package app.fido.passcode;

import app.ui.ActivityFidoBinding;

import androidx.appcompat.app.AlertDialog;

import app.crypto.CertStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import app.callback.PasscodeDialogClickListener;

import errors.CryptoException;

import app.fido.client.FidoManager;

import app.fido.config.PasscodeConfig;

import app.fido.log.Logger;

import app.fido.storage.FidoDbHelper;

import app.registration.AppConstants;

import io.FileHelper;

import com.fendetra.fidota.auth.KeyPairProvider;

import kotlin.jvm.internal.Ref;


import app.callback.DialogClickListener;

import java.io.File;
import java.security.KeyPair;
import java.util.HashMap;

import javax.crypto.Cipher;

public final class PasscodeManager {
    public final String logTag = PasscodeManager.class.getSimpleName();
    public final PasscodeActivity activity;
    /**
     * Supplies the preference, secure-int and RSA helpers used below, plus the tag and context
     * that storePasscode reads.
     */
    public SecurePrefs passcodeStore;
    public final PasscodeConfig config;
    /**
     * Cached copy of the stored fail counter, refreshed by recordFailedAttempt and shown in the
     * code 109 title.
     */
    public int failCount;
    /**
     * Its value is cast to PasscodeActivity by showError and finishWithResult, and both return at
     * once when holder is null.
     */
    public ActivityFidoBinding holder = null;
    public FidoManager fidoClient;

    /**
     * A zero int extra counts as absent, so config keeps its own default, but a missing
     * MAX_AUTH_COUNT reads as 5 and is stored; for example, no extra gives maxAuthCount 5, while
     * an explicit 0 leaves the config default.
     */
    public PasscodeManager(PasscodeActivity activity, Intent intent, ActivityFidoBinding holder) {
        this.activity = activity;
        this.config = new PasscodeConfig();        
        if(intent.getIntExtra("TYPE", 0) != 0) {
            this.config.type = intent.getIntExtra("TYPE", 0);
        }
        if(intent.getIntExtra("MAX_AUTH_COUNT", 5) != 0){
            this.config.maxAuthCount = intent.getIntExtra("MAX_AUTH_COUNT", 5);
        }
        if(intent.getStringExtra("AUTH_TOKEN") != null) {
            this.config.authToken = intent.getStringExtra("AUTH_TOKEN");
        }
        if(intent.getStringExtra("USER_NAME") != null) {
            this.config.userName = intent.getStringExtra("USER_NAME");
        }
        if(intent.getIntExtra("PASSCODE_TYPE", 0) != 0){
            this.config.passcodeType = intent.getIntExtra("PASSCODE_TYPE", 0);
        }
        // Only 10002 is kept; any other value, 10011 and 10012 included, becomes 10001.
        if(intent.getIntExtra("PASSCODE_DATA_MODE", 10001) == 10002){
            this.config.dataMode = 10002;
        }else{
            this.config.dataMode = 10001;
        }
        this.config.indirectMode = intent.getBooleanExtra("PASSCODE_INDIRECT_MODE", false);
        this.config.notMaxAuthCount = intent.getBooleanExtra("NOT_MAX_AUTH_COUNT", false);
        this.holder =  holder;
    }

    // Creates a key pair for the user and stores an RSA-encrypted marker in the database
    public final void storePasscode(String userId) {
        // Both values come from passcodeStore, so it must already be assigned.
        String tag = (String) passcodeStore.tag;
        Context context = (Context) passcodeStore.context;
        FidoDbHelper dbHelper = null;
        try {
            KeyPair keyPair = new KeyPairProvider().getKeyPair(context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] encrypted = cipher.doFinal("0".getBytes());
            String encoded = CertStore.getInstance().encoder.encode(encrypted);
            dbHelper = new FidoDbHelper(context);
            // appType 1 writes to the cert table; any other type writes to the pure table.
            if (AppConstants.appType == 1) {
                dbHelper.fidoDb.insertPincodeCertInfo(userId, encoded);
            } else {
                dbHelper.fidoDb.insertPincodePureInfo(userId, encoded);
            }
        } catch (NullPointerException e) {
            Logger.error(tag, e.toString());
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        } finally {
            // The helper is closed on both success and failure, but only if its construction was
            // reached.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * A passcode set (PASSCODE_TYPE 200, for the user's name) or changed (202, whose caller then shows its dialog):
     * the user's key marker is stored, and a set one ends the screen with its result, as the change's and the
     * delete's dialogs end it (FidoResult of the PASSCODE_TYPE, which FidoActivity hands back to the app).
     */
    public final void completeWith(String userName) {
        storePasscode(userName);
        if (config.passcodeType == 200) {
            activity.finishWithResult(-1, new FidoResult(200, activity.getString(R.string.label_fido_success_registration_passcode)));
        }
    }

    /**
     * Reads the persisted counter for config.userName, not the cached failCount field.
     */
    public final int getFailCount(){
        if(AppConstants.appType == 1){
            return passcodeStore.loadSecureIntAlt(config.userName);
        }else {
            return passcodeStore.loadSecureInt(config.userName);
        }
    }

    public final int getMaxFailCount(){
        return (this.config != null) ? this.config.maxAuthCount : 0;
    }

    public final void showError(int errCode, String detailMsg) {
        String title = null;
        Ref.ObjectRef resultHolder = new Ref.ObjectRef();
        if(this.holder == null){
            return ;
        }
        PasscodeActivity activity = (PasscodeActivity)this.holder.value;
        // Code 0 means there is no error to show.
        if (errCode == 0) {
            return;
        }
        switch (errCode) {
            case 104:
                title = activity.getString(R.string.fido_error_user_cancel);
                resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION");
                break;
            case 113:
                // The attempt is counted before the stateFlag check below, so it is recorded even
                // when no dialog appears.
                activity.mPasscodeMgr.recordFailedAttempt(activity.mPasscodeMgr.config.userName);
                title = activity.getString(R.string.do_not_fingerprint);
                resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(), "CAN'T USE FINGERPRINT AUTHENTICATION");
                break;
            case 112:
                title = activity.getString(R.string.process_error);
                break;
            case 109:
                activity.mPasscodeMgr.recordFailedAttempt(activity.mPasscodeMgr.config.userName);
                // The count comes from the recordFailedAttempt call just above; with a stored
                // count of 2 and a maximum of 5, the title shows "2 / 5" between the two strings.
                title = activity.getString(R.string.wrong_pin_count) + ' ' + activity.mPasscodeMgr.failCount + " / " + activity.mPasscodeMgr.getMaxFailCount() + ' ' + activity.getString(R.string.retry);
                break;
            default:
                break;
        }
        // Once one error dialog has been raised, stateFlag blocks every later one until the
        // activity clears it.
        if (activity.stateFlag) {
            return;
        }
        activity.stateFlag = true;
        // A title equal to the last one shown is not shown again, so a repeated identical error
        // stays silent.
        if (title == null || title.length() == 0 || title.equals(activity.savedText)) {
            return;
        }
        activity.savedText = title;
        // With no FidoResult, a PasscodeDialogClickListener is used; otherwise a
        // DialogClickListener receives the holder, so its result reaches the click handler.
        if(resultHolder.element == null) {
            activity.showMessageDialog(title, new PasscodeDialogClickListener(activity, 0));
        }else{
            activity.showMessageDialog(title, new DialogClickListener(4, activity, resultHolder));
        }
    }

    public final void finishWithResult() {
        if(this.holder == null){
            return ;
        }
        PasscodeActivity activity = (PasscodeActivity)this.holder.value;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.mDialogTitle;
        builder.setTitle(title);
        builder.setMessage(R.string.authSuccess);
        builder.setView(2131492939);
        builder.setCancelable(false);
        // The dialog is kept in activity.dialog, and it is shown only while the activity is not
        // finishing.
        if (!activity.isFinishing()) {
            (activity.dialog = builder.create()).show();
        }
        // The key marker is written before the FIDO call, so it stays stored even if that call
        // fails.
        activity.mPasscodeMgr.storePasscode(activity.mPasscodeMgr.config.userName);
        FidoResult result;
        // appType 1 uses the secondary variants; for both app types, config.type equal to
        // registrationType chooses registration, and any other type chooses authentication.
        if (AppConstants.appType == 1) {
            if (activity.mPasscodeMgr.config.type == AppConstants.registrationType) {
                result = activity.mPasscodeMgr.fidoClient.runRegistrationSecondary();
            } else {
                result = activity.mPasscodeMgr.fidoClient.runAuthenticationSecondary();
            }
        } else if (activity.mPasscodeMgr.config.type == AppConstants.registrationType) {
            result = activity.mPasscodeMgr.fidoClient.runRegistration();
        } else {
            result = activity.mPasscodeMgr.fidoClient.runAuthentication();
        }

        // The response map is read only on NO_ERROR; otherwise RESPONSE is null, although the
        // result code is still RESULT_OK.
        HashMap<FidoResult.FidoResultKey, Object> regResponseMsg = null;
        if(result.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()){
            regResponseMsg = (HashMap<FidoResult.FidoResultKey, Object>)result.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
        }
        Intent data = new Intent();
        data.putExtra("RESPONSE", regResponseMsg);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public final boolean clearStoredPasscode(){
        boolean result = false;
        // Both preference modes just clear SECURE_PASSCODE. The file modes delete the children of
        // passcodeFilePath and then the directory, returning true if it is already gone or if its
        // delete succeeds.
        switch (config.dataMode) {
            case 10001:
            case 10002:
                passcodeStore.putPref("SECURE_PASSCODE", null);
                return true;
            case 10011:
            case 10012: {
                File dir = new File(AppConstants.passcodeFilePath);
                if (!dir.exists()) {
                    return true;
                }
                if (dir.isDirectory()) {
                    File[] childFileList = dir.listFiles();
                    if (childFileList != null) {
                        // Only direct children are removed, so a non-empty subdirectory makes the
                        // final delete fail and the method return false.
                        for (File childFile : childFileList) {
                            if (childFile == null || !childFile.exists()) {
                                continue;
                            }
                            // Each delete holds the FileHelper.class monitor.
                            synchronized (FileHelper.class) {
                                childFile.delete();
                            }
                        }
                    }
                }
                if (dir.exists()) {
                    boolean deleted;
                    synchronized (FileHelper.class) {
                        deleted = dir.delete();
                    }
                    if (deleted) {
                        return true;
                    }
                }
            }
        }
        // Reached when the directory could not be deleted, or when dataMode matches no case.
        return result;
    }

    public final boolean verifyPasscode(String passcode) {
        String secPasscode = null;
        boolean result = false;
        String userName = this.config.userName;

        // Each case sets result only on a match; a mismatch or a caught exception leaves it false
        // and falls through to the fail handling below.
        switch (this.config.dataMode) {
            case 10001:
                // The preference holds one of two forms: a hash of the passcode, or a URL-safe
                // Base64 RSA encryption of it.
                secPasscode = passcodeStore.getPref("SECURE_PASSCODE");
                if (secPasscode != null) {
                    try {
                        String enPasscode = CertStore.getInstance().hash(passcode.getBytes());
                        // A hash match converts the stored value to the RSA form: the preference
                        // is cleared, then it is rewritten with the Base64 ciphertext.
                        if(enPasscode != null && secPasscode.equals(enPasscode)) {
                            byte []encryptData = passcodeStore.encryptWithRsa(userName, passcode);
                            if (encryptData != null) {
                                clearStoredPasscode();
                                secPasscode = Base64.encodeToString(encryptData, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                                if (secPasscode != null) {
                                    passcodeStore.putPref("SECURE_PASSCODE", secPasscode);
                                    result = true;
                                }
                            }
                        }
                        // Otherwise the value is taken as the RSA form; it is decoded with the
                        // flags used to write it, decrypted with the user's key, and the hashes of
                        // both sides are compared.
                        if (!result) {
                            byte[] decode = Base64.decode(secPasscode, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                            byte[] decrypt = passcodeStore.decryptWithRsa(userName, decode);
                            String plainPasscode = CertStore.getInstance().hash(decrypt);
                            String savedPasscode = CertStore.getInstance().hash(passcode.getBytes());
                            if (plainPasscode != null && savedPasscode != null) {
                                if (plainPasscode.equals(savedPasscode)) {
                                    result = true;
                                }
                            }
                        }
                    } catch(CryptoException e){
                        Logger.error(logTag, e.toString());
                    }catch (Exception e) {
                        Logger.error(logTag, e.toString());
                    }
                }
                break;
            case 10002:
                secPasscode = passcodeStore.getPref("SECURE_PASSCODE");
                // Plain-text mode compares the entered passcode directly with the stored
                // preference.
                if (secPasscode != null && passcode != null && secPasscode.equals(passcode)) {
                    result = true;
                }
            break;
            case 10011:
                try {
                    // Same decrypt-and-hash comparison as the RSA form above, but the ciphertext
                    // is read from passcodeFilePath.
                    secPasscode = FileHelper.readFile(AppConstants.passcodeFilePath);
                    if (secPasscode != null) {
                        byte[] decode = Base64.decode(secPasscode, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                        byte[] decrypt = passcodeStore.decryptWithRsa(userName, decode);
                        String plainPasscode = CertStore.getInstance().hash(decrypt);
                        String savedPasscode = CertStore.getInstance().hash(passcode.getBytes());
                        if (plainPasscode != null && savedPasscode != null) {
                            if (plainPasscode.equals(savedPasscode)) {
                                result = true;
                            }
                        }
                    }

                } catch(CryptoException e){
                    Logger.error(logTag, e.toString());
                }catch (Exception e) {
                    Logger.error(logTag, e.toString());
                }
                break;
            case 10012:
                secPasscode = FileHelper.readFile(AppConstants.passcodeFilePath);
                // Plain file content is compared directly with the entered passcode.
                if(secPasscode != null && secPasscode.equals(passcode)){
                    result = true;
                }
                break;
        }

        if (!result) {
            // With notMaxAuthCount set, a failure shows code 112 without touching the counter.
            if (this.config.notMaxAuthCount == true) {
                showError(112, "등록되지 않은 PASSCODE 입니다.");
            } else if (getFailCount() >= getMaxFailCount() - 1) {
                int cnt = getMaxFailCount();

                if (AppConstants.appType == 1) {
                    passcodeStore.saveSecureIntAlt(cnt, userName);
                } else {
                    passcodeStore.saveSecureInt(cnt, userName);
                }
                showError(113, activity.getString(R.string.restInstrument_over));
            } else {
                // Below the limit, code 109 raises the counter by one; for example, a stored count
                // of 1 becomes 2.
                showError(109, "등록되지 않은 PASSCODE 입니다.");
            }
        }
        return result;
    }

    /**
     * Raises the stored counter only while it is below the maximum, so it never exceeds
     * getMaxFailCount. It then reads the counter back, so failCount matches what was persisted.
     */
    public final void recordFailedAttempt(String userName) {
        if (AppConstants.appType == 1) {
            failCount = passcodeStore.loadSecureIntAlt(userName);
            if (getMaxFailCount() > failCount) {
                passcodeStore.saveSecureIntAlt(failCount + 1, userName);
            }
            failCount = passcodeStore.loadSecureIntAlt(userName);
        } else {
            failCount = passcodeStore.loadSecureInt(userName);
            if (getMaxFailCount() > failCount) {
                passcodeStore.saveSecureInt(failCount + 1, userName);
            }
            failCount = passcodeStore.loadSecureInt(userName);
        }
    }

}
