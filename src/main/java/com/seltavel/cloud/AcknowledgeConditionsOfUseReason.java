package com.seltavel.cloud;

/** Why the delegate is asked to acknowledge the conditions of use again. */
public enum AcknowledgeConditionsOfUseReason {
  updated,
  duplicatedUserInfo
}
