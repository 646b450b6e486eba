/*
 * Holds the byte forms of the marker strings that the signing helper writes as labels inside
 * nested TLV groups of its signed records.
 */
package bio.signing;

/**
 * Byte array constants used to write/read sign data package
 */
public abstract class BioConstants {

  public static final byte[] CERT_DATA;
  public static final byte[] SIGNED_RESP;
  public static final byte[] BIO_TYPE;

  static {
    "text/plain".getBytes();
    "image/png".getBytes();
    CERT_DATA = "BIOHSM_CERTIFICATE".getBytes();
    SIGNED_RESP = "BIOHSM_SIGNED_DATA_RESP".getBytes();
    BIO_TYPE = "BIO_TYPE".getBytes();
    "ENVELOPED_DATA".getBytes();
  }
}
