/*
 * Holds FIDO configuration read from JSON: version, OS, AAID, code, confInfo bytes and an allowed
 * attempt count. One shared instance is exposed through getInstance and setUniqueInstance.
 * getInstance lazily creates an empty object with double-checked locking on the volatile field.
 * setUniqueInstance swaps in another object, so callers holding an earlier reference keep the old
 * values.
 */
package com.fendetra.fidota.common;

import java.util.Arrays;

import fido.protocol.VersionInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Fields are filled by their SerializedName names, which must match the incoming JSON spelling exactly.
 */
public class CCFido {

    @SerializedName("VERSION")
    private VersionInfo version;

    @SerializedName("OS")
    private String osName;

    @SerializedName("AAID")
    private String aaid;

    @SerializedName("CODE")
    private String code;

    @SerializedName("confInfo")
    private byte[] confInfo;

    /**
     * The key is spelled userVerfication as it stands, and toString prints it under the same
     * spelling.
     */
    @SerializedName("userVerfication")
    private int userVerification;

    @SerializedName("NUMBER_OF_ATTEMPT_ENABLE_TO_VERIFY")
    private int authAttempts;

    public static volatile CCFido instance;

    public CCFido() {

    }

    public static CCFido getInstance() {
        if (instance == null) {
            synchronized (CCFido.class) {
                if (instance == null) {
                    instance = new CCFido(0);
                }
            }
        }

        return instance;
    }

    public final String getAAID() {
        return aaid;
    }

    public final String getCODE() {
        return code;
    }

    /**
     * Returns a copy so callers cannot change the stored bytes; a null field returns null.
     */
    public final byte[] getConfInfo() {
        byte[] result = null;

        if (confInfo != null) {
            result = new byte[confInfo.length];

            System.arraycopy(confInfo, 0, result, 0, confInfo.length);
        }

        return result;
    }

    public final int getMaxAuthErrorCount() {
        return authAttempts;
    }

    public final void setMaxAuthErrorCount(int value) {
        authAttempts = value;
    }

    public final void setAAID(String value) {
        aaid = value;
    }

    public static void setUniqueInstance(CCFido value) {
        instance = value;
    }

    public final void setCODE(String value) {
        code = value;
    }

    /**
     * Stores a copy of the argument; a null argument throws NullPointerException when its length
     * is read.
     */
    public final void setConfInfo(byte[] value) {
        this.confInfo = Arrays.copyOf(value, value.length);
    }

    /**
     * Sets the attempt count back to 5, the value getMaxAuthErrorCount then reports.
     */
    public final void resetAuthAttempts() {
        authAttempts = 5;
    }

    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder();
        s.append("{VERSION=");
        s.append(version);
        s.append(", OS='");
        s.append(osName);
        s.append('\'');
        s.append(", AAID='");
        s.append(aaid);
        s.append('\'');
        s.append(", CODE='");
        s.append(code);
        s.append('\'');
        s.append(", confInfo=");
        s.append(Arrays.toString(confInfo));
        s.append(", userVerfication=");
        s.append(userVerification);
        s.append(", maxAuthErrorCount=");
        s.append(authAttempts);
        s.append('}');
        return s.toString();
    }

    public CCFido(int ignored) {

    }
}
