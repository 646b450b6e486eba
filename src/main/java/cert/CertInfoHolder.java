package cert;

/** A key loaded from a key handle for the BioHSM record (its private key bytes in payload). */
public final class CertInfoHolder {
    public Object payload;

    public CertInfoHolder(Object payload) {
        this.payload = payload;
    }
}
