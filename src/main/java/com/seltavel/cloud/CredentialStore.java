/*
 * Keeps the user session fields and a uuid in a private SharedPreferences file named after this
 * class, each value encrypted with KeystoreCipher and stored as Base64 text. Writes go through
 * PrefsEditor, which encrypts, encodes and commits; getBytes reverses that, and getString,
 * loadSession and loadUuid build on it. A null value is stored as a removed key and an empty one
 * as an empty string, so reads can tell absent, empty and filled values apart. Both this store and
 * the cipher are reached through static instances that must be set before use.
 */
package com.seltavel.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

public class CredentialStore {

  /**
   * Must be assigned before getInstance is called; the assert only runs when assertions are
   * enabled, and otherwise getInstance returns null.
   */
  public static CredentialStore instance;

  public static CredentialStore getInstance() {
    assert instance != null;
    return instance;
  }

  public final SharedPreferences preferences;

  public CredentialStore(Context context) {
    this.preferences = context.getSharedPreferences(CredentialStore.class.getName(), Context.MODE_PRIVATE);
  }

  public static SharedPreferences getPreferences(CredentialStore store) {
    return store.preferences;
  }

  public static boolean isPresentAndNotEmpty(String value) {
    return value != null && value.length() > 0;
  }

  public static boolean isNotEmpty(String value) {
    return value.length() > 0;
  }

  public static boolean isNotNull(String value) {
    return value != null;
  }

  public static boolean hasBytes(byte[] bytes) {
    return bytes.length > 0;
  }

  public static byte[] emptyBytes() {
    return new byte[0];
  }

  // Stored values are Base64 text of the keystore-encrypted bytes.
  public byte[] getBytes(String name) {
    String prefsValue = this.preferences.getString(name, null);
    if (prefsValue == null)
      return null;

    // An empty string means an empty value was saved, so an empty array is returned without
    // decoding or decrypting.
    if (!isNotEmpty(prefsValue))
      return emptyBytes();

    // A Base64 or decryption failure, or a decoded value with no bytes, yields null, the same
    // result as a missing key.
    return Optional.of(prefsValue)
      .filter(CredentialStore::isNotEmpty)
      .flatMap(value -> decodeBase64(prefsValue, value))
      .filter(CredentialStore::hasBytes)
      .flatMap(CredentialStore::decryptValue)
      .orElse(null);
  }

  public static byte[] toUtf8Bytes(String prefsValue) {
    return prefsValue.getBytes(StandardCharsets.UTF_8);
  }

  public static Optional<byte[]> decodeBase64(String x0, String x1) {
    try {
      return Optional.ofNullable(Base64.decode(x0, Base64.DEFAULT));
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  public static Optional<byte[]> decryptValue(byte[] bytes) {
    try {
      return Optional.ofNullable(KeystoreCipher.getInstance().decrypt(bytes));
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  public String getString(String name) {
    byte[] bytes = getBytes(name);
    if (bytes == null)
      return null;

    if (bytes.length == 0)
      return "";

    return new String(bytes, StandardCharsets.UTF_8);
  }

  public UserSession loadSession() {
    String userId = getString("userId");
    String deviceId = getString("deviceId");
    byte[] publicKey = getBytes("publicKey");
    byte[] privateKey = getBytes("privateKey");

    // A session is rebuilt only when all four entries are present; stored empty values come back
    // as empty strings or arrays and still count as present.
    if (
      userId == null ||
      deviceId == null ||
      publicKey == null ||
      privateKey == null)
      return null;

    // A restored session always starts in state 1 and is marked authenticated.
    return new UserSession(
      userId,
      deviceId,
      new SigningKeys(publicKey, privateKey),
      1,
      true);
  }

  public String loadUuid() {
    // A saved empty uuid is treated the same as none and returns null.
    return Optional.ofNullable(this.getString("uuid"))
      .filter(CredentialStore::isPresentAndNotEmpty)
      .orElse(null);
  }

  public void saveSession(UserSession userSession) {
    byte[] userId = null;
    byte[] deviceId = null;
    byte[] publicKey = null;
    byte[] privateKey = null;

    // With a null session all four keys are removed; a session missing any field throws
    // NullPointerException before anything is written.
    if (userSession != null) {
      Charset charset = StandardCharsets.UTF_8;
      userId = Objects.requireNonNull(userSession.userId)
        .getBytes(charset);

      deviceId = Objects.requireNonNull(userSession.deviceId)
        .getBytes(charset);

      publicKey = Objects.requireNonNull(userSession.signer).publicKey;
      privateKey = Objects.requireNonNull(userSession.signer).privateKey;
    }

    // All four keys go into one edit that commit writes synchronously, so they are stored or
    // removed as one batch.
    new PrefsEditor()
      .putBytes("userId", userId)
      .putBytes("deviceId", deviceId)
      .putBytes("publicKey", publicKey)
      .putBytes("privateKey", privateKey)
      .editor.commit();
  }

  public void saveUuid(String uuid) {
    // A null uuid removes the stored entry.
    byte[] byteArray = Optional.ofNullable(uuid)
      .filter(CredentialStore::isNotNull)
      .map(CredentialStore::toUtf8Bytes)
      .orElse(null);
    PrefsEditor prefsEditor = this.new PrefsEditor();
    prefsEditor.putBytes("uuid", byteArray).editor.commit();
  }

  /**
   * Each PrefsEditor opens its own Editor; its changes are written only when a caller commits
   * editor.
   */
  public class PrefsEditor {

    public final SharedPreferences.Editor editor = CredentialStore.getPreferences(CredentialStore.this).edit();

    @SuppressLint({"CommitPrefEdits"})
    public PrefsEditor() {}

    public static boolean isNonEmpty(byte[] bytes) {
      return bytes.length > 0;
    }

    public static byte[] encryptValue(byte[] bytes) {
      return KeystoreCipher.getInstance().encrypt(bytes);
    }

    public static String toBase64(byte[] bytes) {
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    // A null value removes the entry; an empty one is stored as an empty string.
    public PrefsEditor putBytes(String name, byte[] bytes) {
      if (bytes == null) {
        this.editor.remove(name);
      } else {
        // Only non-empty bytes are encrypted, then encoded as single-line Base64.
        String base64String = Optional.of(bytes)
          .filter(PrefsEditor::isNonEmpty)
          .map(PrefsEditor::encryptValue)
          .map(PrefsEditor::toBase64)
          .orElse("");

        this.editor.putString(name, base64String);
      }
      // Returns itself so several puts can be chained before commit.
      return this;
    }
  }
}
