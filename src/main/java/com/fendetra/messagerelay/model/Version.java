/*
 * Major and minor version strings, tagged for Gson and Serializable so a Version can travel inside
 * a ResponseHeader in a Bundle.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Version implements Serializable {
    @SerializedName("Major") public String Major;
    @SerializedName("Minor") public String Minor;

    /**
     * Either part may be null; toString then leaves it out.
     */
    public Version(String major, String minor) {
        this.Major = major;
        this.Minor = minor;
    }

    public String getMajor() {
        return Major;
    }

    public String getMinor() {
        return Minor;
    }

    public void setMajor(String major) {
        Major = major;
    }

    public void setMinor(String minor) {
        Minor = minor;
    }

    @NonNull
    @Override
    public String toString() {
        // Major alone is rendered without a trailing comma, e.g. {"Major":"1"}.
        return "{" + ((Major != null) ? "\"Major\":\"" + Major + "\"" + ((Minor != null) ? "," : "") : "") +
                ((Minor != null) ? "\"Minor\":\"" + Minor + "\"" : "") + "}";
    }
}
