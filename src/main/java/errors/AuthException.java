/*
 * Exception type that carries only a message string.
 */
package errors;

public final class AuthException extends CryptoException {

    public AuthException(String str) {
        super(str);
    }
}
