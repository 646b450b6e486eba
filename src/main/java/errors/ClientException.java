/*
 * Exception built from a number and text through CryptoException's combined message.
 */
package errors;

public final class ClientException extends CryptoException {

    public ClientException(int i, String str) {
        super(i, str);
    }
}
