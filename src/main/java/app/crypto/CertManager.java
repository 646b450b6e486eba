package app.crypto;

/**
 * AuthCodeFragment's check before a certificate move from another phone, written from its caller: the session is the
 * certificate store the received certificate goes to (null while the toolkit can't load), and the move number typed in
 * the three fields (4 + 4 + the rest, as DispatchHandler shows a number) is all digits, 12 or more of them.
 */
public final class CertManager {

    public static CertStore getSession() {
        return CertStore.getInstance();
    }

    public static boolean verifyAuthCode(String authCode) {
        return authCode != null && authCode.length() >= 12 && authCode.chars().allMatch(Character::isDigit);
    }
}
