/*
 * Holds copies of a public and a private key and signs digests with the private key through
 * Native.pkcs1Sign, once the static initialized flag has been set.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.core.Native;

import java.util.Arrays;

import lombok.NonNull;

public class SigningKeys {

  public static boolean initialized = false;

  @NonNull
  public final byte[] publicKey;
  @NonNull
  public final byte[] privateKey;

  @NonNull
  public byte[] sign(byte[] digest)  {
    Native nativeInstance;
    // The flag is read under the class lock, while the signing call itself runs outside it.
    synchronized (SigningKeys.class) {
      if(!initialized) {
        throw new IllegalStateException("CloudCore is not initialized.");
      }

      nativeInstance = Native.getInstance();
    }

    return nativeInstance
        .pkcs1Sign(digest, this.privateKey);
  }

  @Override
  public void finalize()  {
    Arrays.fill(this.publicKey, (byte)0);
    Arrays.fill(this.privateKey, (byte)0);
  }

  public SigningKeys(@NonNull byte[] publicKey,@NonNull byte[] privateKey) {
    // Cloning lets the caller reuse or wipe its own arrays, and finalize zeroes only these copies.
    this.publicKey = publicKey.clone();
    this.privateKey = privateKey.clone();
  }
}
