package com.seltavel.cloud;

/** Thrown when the person is not a member and registration is not allowed. */
public class NonmemberException extends Exception {
}
