/*
 * Exception built with no message, a message, or a number and text.
 */
package errors;

public final class ValidationException extends CryptoException {

    public ValidationException() {
    }

    public ValidationException(int i, String str) {
        super(i, str);
    }

    public ValidationException(String str) {
        super(str);
    }
}
