package bio.signing;

import com.google.android.gms.common.api.Status;

/**
 * Thrown upon receiving conditions from Google API.
 */
public class BioStatusException extends Exception {

  /**
   * Creates an exception based on Google Play Service API's status.
   */
  public BioStatusException(Status status) {
    // The message is the status fields joined with ": ", with an empty string when b is null.
    super(status.a + ": " + (status.b == null ? "" : status.b));
  }

  public BioStatusException() {
    super();
  }

  public BioStatusException(String message) {
    super(message);
  }

  public BioStatusException(String message, Throwable cause) {
    super(message, cause);
  }
}
