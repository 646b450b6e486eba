package com.seltavel.cloud;

import java.util.Date;

/** A running phone number proof, handed to the delegate's onPhoneNumberProofTransactionStart. */
public interface PhoneNumberProofTransaction {

  enum Status {
    InProgress,
    AuthCodeDoesNotMatch,
    Complete,
    Canceled,
    Timeout,
    AuthCodeInvalidated
  }

  void cancel();

  void commit();

  void fallback();

  void resume();

  String getAuthCode();

  Date getAuthCodeTime();

  int getAuthCodeMismatchCount();

  String getFeedbackNumber();

  PhoneNumberProofMethod getProofMethod();

  Status getStatus();

  Date getTimeout();
}
