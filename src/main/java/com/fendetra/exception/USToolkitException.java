package com.fendetra.exception;

/**
 * Error raised by the certificate toolkit layer. Unchecked, because callers catch it around calls that
 * do not declare it (Cert.setBSignCertB64, fidota's FidoUtil).
 */
public class USToolkitException extends RuntimeException {
    private final int errorCode;

    public USToolkitException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public USToolkitException(String message) {
        this(0, message);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
