package com.seltavel.cloud;

/**
 * Guards key material handed out by the client: the client passes each private key and password through setData
 * before it leaves the library, and the app reads it back with getData.
 */
public interface ISecureData {
  byte[] setData(byte[] data);

  byte[] getData(byte[] data);
}
