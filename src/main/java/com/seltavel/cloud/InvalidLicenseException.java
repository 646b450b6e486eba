package com.seltavel.cloud;

/** Thrown by Client.init when the API key in the manifest does not verify for this package and customer ID. */
public class InvalidLicenseException extends Exception {
}
