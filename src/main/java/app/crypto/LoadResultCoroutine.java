package app.crypto;

/**
 * The file-name prefixes of a certificate folder, in the order of the other version's
 * com.fendetra.android.common.FendetraSign constants SIGN_CERT, SIGN_PRIKEY, KM_CERT, KM_PRIKEY
 * (DataEntry reads the key files by index 1 and 3).
 */
public final class LoadResultCoroutine {
    public static final LoadResultCoroutine shared = new LoadResultCoroutine();

    public final String[] prefixes = {"signCert", "signPri", "kmCert", "kmPri"};
}
