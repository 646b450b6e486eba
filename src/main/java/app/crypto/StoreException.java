package app.crypto;

public final class StoreException extends Exception {
    public String message;

    @Override
    public final String getMessage() {
        return message;
    }
}
