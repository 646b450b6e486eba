package com.seltavel.cloud;

/** Thrown when a certificate asked for is not in the local cache. */
public class NotCachedCertificateException extends Exception {
}
