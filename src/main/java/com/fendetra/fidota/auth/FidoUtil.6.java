package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.LogUtil;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
* Manage FIDO related transaction
*/
@SuppressLint("NewApi")
public class FidoUtil
{
    private Context			context;

    /**
     * A per-object field, not static, so it is not shared across instances.
     */
    private FidoUtil		instance;

    /**
     * Supplies per-user key pairs; it must be set before any of the reset methods run.
     */
    private KeyManager		keyManager;

    /**
     * Resets the pattern pure error count to 0, stored RSA-encrypted with the
     * user's public key
     */

    private boolean initPatternPureErrorCount(String userId)
    {
        DBHelper pureErrorDBHelper = null;
        try
        {

            // The key pair is looked up per user, so the counter can only be read back with that
            // same user's private key.
            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Cipher.PUBLIC_KEY has the same int value as Cipher.ENCRYPT_MODE, so this initialises
            // the cipher to encrypt with the user's public key.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            // PKCS#1 v1.5 padding is randomised, so encrypting "0" gives different bytes on every
            // call. The stored value can only be checked by decrypting it with the private key,
            // never by comparing ciphertexts.
            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            // The ciphertext is Base64-encoded so it can be stored as text in the database.
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);

            pureErrorDBHelper = new DBHelper(context);

            // The return value is whatever the database helper reports. Any exception thrown
            // before this point makes the method return false, and nothing is written.
            boolean flag = pureErrorDBHelper.initPatternPureErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            // Every failure is only logged; the caller sees nothing but the false return.
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            // Catch-all so that an unexpected runtime failure, such as a null key pair, is logged
            // and reported as false instead of being thrown to the caller.
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            // The helper is created only after encryption succeeds, so it may still be null here.
            // It is closed on every path, including after an early return from a catch block.
            if (pureErrorDBHelper != null)
                pureErrorDBHelper.close();
        }

    }

    /**
     * Resets the pattern certificate error count to 0, stored RSA-encrypted
     * with the user's public key
     */
    private boolean initPatternCertErrorCount(String userId)
    {
        DBHelper certErrorDBHelper = null;

        try
        {

            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Same mode value as above, so the certificate error count is also encrypted with the
            // user's public key.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            // As with the pattern pure count, the randomised padding makes each stored ciphertext
            // different even though the plaintext is always "0".
            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);
            certErrorDBHelper = new DBHelper(context);

            boolean flag = certErrorDBHelper.initPatternCertErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            // This runs on every exit path; the helper is null if a failure happened before it was
            // created.
            if (certErrorDBHelper != null)
                certErrorDBHelper.close();
        }
    }

    /**
     * Resets the voice pure error count to 0, stored RSA-encrypted with the
     * user's public key
     */
    private boolean initVoicePureErrorCount(String userId)
    {
        DBHelper pureErrorDBHelper = null;
        try
        {

            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Same mode value as above, so the voice pure error count is also encrypted with the
            // user's public key.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            // The voice counter is reset with the same "0" plaintext and randomised padding as the
            // pattern counters.
            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);

            pureErrorDBHelper = new DBHelper(context);

            boolean flag = pureErrorDBHelper.initVoicePureErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            // Closed only if it was created, which means encryption got that far.
            if (pureErrorDBHelper != null)
                pureErrorDBHelper.close();
        }

    }
   
}
