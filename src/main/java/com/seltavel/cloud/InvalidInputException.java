package com.seltavel.cloud;

/** Thrown when a certificate, key or password handed in does not check out. */
public class InvalidInputException extends Exception {
}
