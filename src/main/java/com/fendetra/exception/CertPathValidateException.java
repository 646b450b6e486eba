package com.fendetra.exception;

/** A certificate chain did not validate. */
public class CertPathValidateException extends USToolkitException {
    public CertPathValidateException(int errorCode, String message) {
        super(errorCode, message);
    }
}
