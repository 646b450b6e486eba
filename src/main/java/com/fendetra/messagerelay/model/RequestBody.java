/*
 * Carries the fields of an outgoing request, each public and tagged with the JSON key Gson uses,
 * so callers may set them directly or through the setters. toString gathers the non-null fields
 * into a HashMap and writes them as a single object inside square brackets, putting a backslash
 * before every quote. The keys it writes are the same as the SerializedName values. Nothing here
 * validates or requires any field; every one defaults to null.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestBody {
    @SerializedName("AppNumber") public String mAppNumber;
    @SerializedName("AppUUID") public String mAppUUID;
    @SerializedName("Cert") public String mCert;
    @SerializedName("CipherSmartText") public String mCipherSmartText;
    @SerializedName("PhoneOS") public String mPhoneOS;
    @SerializedName("PhoneToken") public String mPhoneToken;
    @SerializedName("PublicKey") public String mPublicKey;
    @SerializedName("R1") public String mR1;
    @SerializedName("Random") public String mRandom;
    @SerializedName("ResultState") public String mResultState;
    @SerializedName("SidCheck") public String mSidCheck;
    @SerializedName("SidResult") public String mSidResult;
    @SerializedName("SidValue") public String mSidValue;
    @SerializedName("TID") public String mTID;

    /**
     * Getters and setters only read or write the matching public field, so direct field access is
     * equivalent.
     */
    public String getAppNumber() {
        return this.mAppNumber;
    }

    public String getAppUUID() {
        return this.mAppUUID;
    }

    public String getCert() {
        return this.mCert;
    }

    public String getCipherSmartText() {
        return this.mCipherSmartText;
    }

    public String getPhoneOS() {
        return this.mPhoneOS;
    }

    public String getPhoneToken() {
        return this.mPhoneToken;
    }

    public String getPublicKey() {
        return this.mPublicKey;
    }

    public String getR1() {
        return this.mR1;
    }

    public String getRandom() {
        return this.mRandom;
    }

    public String getResultState() {
        return this.mResultState;
    }

    public String getSidCheck() {
        return this.mSidCheck;
    }

    public String getSidResult() {
        return this.mSidResult;
    }

    public String getSidValue() {
        return this.mSidValue;
    }

    public String getTID() {
        return this.mTID;
    }

    public void setAppNumber(String mAppNumber) {
        this.mAppNumber = mAppNumber;
    }

    public void setAppUUID(String mAppUUID) {
        this.mAppUUID = mAppUUID;
    }

    public void setCert(String mCert) {
        this.mCert = mCert;
    }

    public void setCipherSmartText(String mCipherSmartText) {
        this.mCipherSmartText = mCipherSmartText;
    }

    public void setPhoneOS(String mPhoneOS) {
        this.mPhoneOS = mPhoneOS;
    }

    public void setPhoneToken(String mPhoneToken) {
        this.mPhoneToken = mPhoneToken;
    }

    public void setPublicKey(String mPublicKey) {
        this.mPublicKey = mPublicKey;
    }

    public void setR1(String mR1) {
        this.mR1 = mR1;
    }

    public void setRandom(String mRandom) {
        this.mRandom = mRandom;
    }

    public void setResultState(String mResultState) {
        this.mResultState = mResultState;
    }

    public void setSidCheck(String mSidCheck) {
        this.mSidCheck = mSidCheck;
    }

    public void setSidResult(String mSidResult) {
        this.mSidResult = mSidResult;
    }

    public void setSidValue(String mSidValue) {
        this.mSidValue = mSidValue;
    }

    public void setTID(String mTID) {
        this.mTID = mTID;
    }

    @NonNull
    @Override
    public String toString() {
        // The order of the puts below does not decide the output: keys come out in HashMap
        // iteration order, which can differ from the order they were added.
        Map<String, String> body = new HashMap<>();

        // Each check skips only null, so an empty string still produces an entry with an empty
        // pair of escaped quotes.
        if (mPublicKey != null)
            body.put("PublicKey", mPublicKey);

        if (mR1 != null)
            body.put("R1", mR1);

        if (mTID != null)
            body.put("TID", mTID);

        if (this.mCipherSmartText != null)
            body.put("CipherSmartText", this.mCipherSmartText);

        if (this.mRandom != null)
            body.put("Random", this.mRandom);

        if (this.mPhoneToken != null)
            body.put("PhoneToken", this.mPhoneToken);

        if (this.mPhoneOS != null)
            body.put("PhoneOS", this.mPhoneOS);

        if (this.mAppNumber != null)
            body.put("AppNumber", this.mAppNumber);

        if (this.mAppUUID != null)
            body.put("AppUUID", this.mAppUUID);

        if (this.mResultState != null)
            body.put("ResultState", this.mResultState);

        if (this.mSidResult != null)
            body.put("SidResult", this.mSidResult);

        if (this.mSidCheck != null)
            body.put("SidCheck", this.mSidCheck);

        if (this.mSidValue != null)
            body.put("SidValue", this.mSidValue);

        if (this.mCert != null)
            body.put("Cert", this.mCert);

        Iterator<String> keys = body.keySet().iterator();
        StringBuilder result = new StringBuilder();
        result.append("[{");

        // size counts down so a comma separates entries but none follows the last; with no fields
        // set the result is just [{}].
        int size = body.size();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = body.get(key);
            // Values are inserted exactly as stored, with no escaping of their own quotes or
            // backslashes. With only PublicKey "k" set, the output is [{\"PublicKey\":\"k\"}].
            result.append("\\\"").append(key).append("\\\":\\\"").append(value).append("\\\"");
            if(--size > 0)
                result.append(",");
        }
        result.append("}]");

        return result.toString();
    }
}
