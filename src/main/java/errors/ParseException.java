/*
 * Exception built from a message, or from a number and text.
 */
package errors;

public final class ParseException extends CryptoException {

    public ParseException(int i, String str) {
        super(i, str);
    }

    public ParseException(String str) {
        super(str);
    }
}
