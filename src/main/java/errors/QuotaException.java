/*
 * Exception built from a number and text through CryptoException's combined message.
 */
package errors;

public final class QuotaException extends CryptoException {

    public QuotaException(int i, String str) {
        super(i, str);
    }
}
