package com.seltavel.cloud;

/** How the phone number is proven: by an SMS the phone sends (Mobile) or by a code typed in (Pc). */
public enum PhoneNumberProofMethod {
  Mobile,
  Pc
}
