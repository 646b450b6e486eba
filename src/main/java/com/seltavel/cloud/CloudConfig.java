/*
 * Builds one settings record for a cloud certificate client from the app's manifest meta-data, the
 * device's build properties and its telephony state. The constructor reads each setting from the
 * package's meta-data bundle, with fixed defaults for the numeric ones, then fills in device
 * descriptors from Build and Settings. The static instance field holds the shared object, and
 * callers must assign it before calling getInstance.
 */
package com.seltavel.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Optional;

import lombok.SneakyThrows;

/**
 * Every field except the static instance is final and is set once by the constructor.
 */
public class CloudConfig {

  public static CloudConfig instance;

  public static PhoneNumberProofMethod detectProofMethod(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Mobile is chosen only when the device has a phone radio and its SIM reports READY, so a
    // device with no telephony or no ready SIM gets Pc.
    return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) ?
      PhoneNumberProofMethod.Mobile : PhoneNumberProofMethod.Pc;
  }

  public static Optional<PhoneNumberProofMethod> parseProofMethod(String proofMethodString) {
    PhoneNumberProofMethod proofMethod;
    // Matching ignores case, so "PC" and "Mobile" are both accepted, and any other text gives an
    // empty Optional so the caller can fall back to detection.
    if (proofMethodString.equalsIgnoreCase("pc"))
      proofMethod = PhoneNumberProofMethod.Pc;
    else if (proofMethodString.equalsIgnoreCase("mobile"))
      proofMethod = PhoneNumberProofMethod.Mobile;
    else
      return Optional.empty();
    return Optional.of(proofMethod);
  }

  public static CloudConfig getInstance() {
    // The check runs only when assertions are enabled.
    assert instance != null;
    return instance;
  }

  public static boolean isNotEmpty(String value) {
    return !value.isEmpty();
  }

  public final String packageName;

  public final String customerId;

  public final String siteCode;

  public final String apiKey;

  public final String serverHost;

  public final int serverPort;

  public final int connectTimeout;

  public final int socketTimeout;

  public final long authWaitTime;

  public final PhoneNumberProofMethod phoneNumberProofMethod;

  public final String cacheDir;

  public final String sdkVersion;

  public final String apiVersion;

  public final String deviceModel;

  public final String osVersion;

  public final String deviceName;

  public final long pollingInterval;

  public final long authTimeout;

  public final int certListLifeCycle;

  public final int certErrorLimit;

  @SneakyThrows
  public CloudConfig(Context context) {
    this.packageName = context.getPackageName();
    this.sdkVersion = "1.1.0";
    this.apiVersion = "1.1.1";

    // GET_META_DATA is needed for metaData to be filled, and @SneakyThrows rethrows the checked
    // NameNotFoundException without declaring it.
    ApplicationInfo applicationInfo = context.getPackageManager()
      .getApplicationInfo(this.packageName, PackageManager.GET_META_DATA);

    this.customerId = applicationInfo.metaData.getString("Cloud NPKI customer ID");

    this.siteCode = applicationInfo.metaData.getString("Cloud NPKI site code");

    this.apiKey = applicationInfo.metaData.getString("Cloud NPKI API key");

    this.serverHost = applicationInfo.metaData.getString("Cloud NPKI server host");

    // Numeric settings fall back to defaults when absent (for example port 8500, auth timeout
    // 300000), while the string settings above have no default and come back null.
    this.serverPort = applicationInfo.metaData.getInt("Cloud NPKI server port", 8500);

    this.connectTimeout = applicationInfo.metaData.getInt("Cloud NPKI server Connection Timeout", 5000);

    this.socketTimeout = applicationInfo.metaData.getInt("Cloud NPKI server Socket Timeout", 5000);

    this.authWaitTime = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Waiting Time", 5000);

    this.pollingInterval = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Polling Interval", 3000);

    this.authTimeout = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Timeout", 300000);

    // An explicit, recognised proof method wins; otherwise it is derived from the telephony state.
    this.phoneNumberProofMethod = Optional.ofNullable(applicationInfo.metaData.getString("Cloud NPKI Phone Number Proof Method"))
      .map(String::trim)
      .filter(CloudConfig::isNotEmpty)
      .flatMap(CloudConfig::parseProofMethod)
      .orElseGet(() -> detectProofMethod(context));

    this.cacheDir = context.getCacheDir().getAbsolutePath();

    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // A model "Maker X1" with manufacturer "Maker" stays "Maker X1", but a model "X1" becomes
    // "Maker X1", so the maker name is never doubled.
    this.deviceModel = (model.toLowerCase().startsWith(manufacturer.toLowerCase())) ? model : manufacturer + " " + model;

    this.osVersion = "Android " + Build.VERSION.RELEASE;

    this.deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);

    // The cache settings default to 30 and 5 when the manifest omits them.
    this.certListLifeCycle = applicationInfo.metaData.getInt("Cloud NPKI Cache CertificateList Life Cycle", 30);

    this.certErrorLimit = applicationInfo.metaData.getInt("Cloud NPKI Cache Certificate Limit Error Count", 5);

  }

}
