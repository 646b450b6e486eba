package text;

/**
 * Abstract subclass of CertificateRepository that adds no members of its own.
 */
public abstract class SequenceBase extends CertificateRepository {

}
