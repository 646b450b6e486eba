package com.fendetra.fidota.auth;

/**
 * What a user-verification screen reports back. The operation types are the values of
 * Constants.OperationType that arrive in the intent extra "TYPE".
 */
public interface BioInterface {

    int REGISTRATION = 0x01;
    int AUTHENTICATION = 0x14;
    int TRANSACTION_CONFIRMATION = 0x1E;

    void onFIDOAuthenticationFailed(int status, String message);

    void onFIDOAuthenticationSuccess();
}
