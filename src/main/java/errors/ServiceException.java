/*
 * Exception built from a number and text through CryptoException's combined message.
 */
package errors;

public final class ServiceException extends CryptoException {

    public ServiceException(int i, String str) {
        super(i, str);
    }
}
