/*
 * Exception type that carries only a message string.
 */
package errors;

public final class TimeoutException extends CryptoException {

    public TimeoutException(String str) {
        super(str);
    }
}
