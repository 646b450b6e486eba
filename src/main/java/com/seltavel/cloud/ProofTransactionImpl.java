/*
 * Tracks one phone-number proof attempt: its auth code, when it was issued, a deadline, and a
 * status that starts at InProgress. The Mobile constructor also keeps a feedback number and a
 * fallback action; the Pc constructor keeps neither, so fallback does nothing for it. Every status
 * read and change is synchronized on the instance, and each transition method acts only from the
 * statuses it accepts, so calls made in any other state are ignored rather than failing.
 */
package com.seltavel.cloud;

import java.util.Date;
import java.util.function.Consumer;

public class ProofTransactionImpl implements PhoneNumberProofTransaction {

  public int authCodeMismatchCount = 0;

  public final String authCode;

  public final Date authCodeTime;

  public Status status;

  public final Runnable commitAction;

  public final PhoneNumberProofMethod proofMethod;

  public final Runnable fallbackAction;

  public final String feedbackNumber;

  public final Consumer<ProofTransactionImpl> resumeCallback;

  /**
   * Set once at construction to now plus CloudConfig.authTimeout, added to milliseconds since the
   * epoch.
   */
  public final Date timeout;

  public ProofTransactionImpl(
    String authCode,
    Date authCodeTime,
    String feedbackNumber,
    Consumer<ProofTransactionImpl> resumeCallback,
    Runnable fallbackAction,
    Runnable commitAction) {
    this.authCode = authCode;
    this.authCodeTime = authCodeTime;
    this.status = Status.InProgress;
    this.commitAction = commitAction;
    this.proofMethod = PhoneNumberProofMethod.Mobile;
    this.fallbackAction = fallbackAction;
    this.feedbackNumber = feedbackNumber;
    this.resumeCallback = resumeCallback;
    this.timeout = new Date(System.currentTimeMillis() + CloudConfig.getInstance().authTimeout);
  }

  public ProofTransactionImpl(
    String authCode,
    Date authCodeTime,
    Consumer<ProofTransactionImpl> resumeCallback,
    Runnable commitAction) {
    this.authCode = authCode;
    this.authCodeTime = authCodeTime;
    this.status = Status.InProgress;
    this.commitAction = commitAction;
    this.proofMethod = PhoneNumberProofMethod.Pc;
    this.fallbackAction = null;
    this.feedbackNumber = null;
    this.resumeCallback = resumeCallback;
    this.timeout = new Date(System.currentTimeMillis() + CloudConfig.getInstance().authTimeout);
  }

  /**
   * Only a transaction still InProgress can move; after the first change, later calls are ignored
   * until resume sets InProgress again.
   */
  public synchronized void updateStatus(Status targetStatus) {
    switch (this.status) {
      case InProgress:
        this.status = targetStatus;
        break;
    }
  }

  @Override
  public synchronized void cancel() {
    // Only the statuses at these positions of Status can still be canceled.
    int ordinal = this.status.ordinal();
    if (ordinal != 0 && ordinal != 1 && ordinal != 4 && ordinal != 5) return;
    this.status = Status.Canceled;
  }

  @Override
  public synchronized void commit() {
    // The commit action runs on each call made while the status is Complete, and it runs while
    // this object's lock is held.
    if (this.status == Status.Complete) this.commitAction.run();
  }

  @Override
  public synchronized void fallback() {
    if (this.proofMethod != PhoneNumberProofMethod.Mobile) return;

    int ordinal = this.status.ordinal();
    // Position 5 is left out here, so a status that cancel accepts at that position does not
    // trigger the fallback.
    if (ordinal != 0 && ordinal != 1 && ordinal != 4) return;
    this.status = Status.Canceled;
    if (this.fallbackAction != null) this.fallbackAction.run();
  }

  @Override
  public String getAuthCode() {
    return this.authCode;
  }

  @Override
  public synchronized int getAuthCodeMismatchCount() {
    return this.authCodeMismatchCount;
  }

  @Override
  public Date getAuthCodeTime() {
    return this.authCodeTime;
  }

  @Override
  public String getFeedbackNumber() {
    return this.feedbackNumber;
  }

  @Override
  public PhoneNumberProofMethod getProofMethod() {
    return this.proofMethod;
  }

  @Override
  public synchronized Status getStatus() {
    return this.status;
  }

  @Override
  public Date getTimeout() {
    return this.timeout;
  }

  @Override
  public synchronized void resume() {
    // Only an auth-code mismatch can be resumed. The status returns to InProgress before the
    // callback runs, so the callback sees an open transaction, and it runs while the lock is held.
    if (this.status == Status.AuthCodeDoesNotMatch) {
      this.status = Status.InProgress;
      Consumer<ProofTransactionImpl> callback = this.resumeCallback;
      callback.accept(this);
    }
  }

}
