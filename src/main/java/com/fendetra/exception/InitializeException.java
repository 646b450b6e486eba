package com.fendetra.exception;

/** The toolkit (or its licence) could not be initialised. */
public class InitializeException extends USToolkitException {
    public InitializeException(int errorCode, String message) {
        super(errorCode, message);
    }
}
