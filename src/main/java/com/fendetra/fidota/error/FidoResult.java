/*
 * Carries the outcome of a FIDO operation: an error code and message, an optional auth token, post
 * data and extension bytes, and a SparseArray for further results. Every constructor creates an
 * empty SparseArray. Because that field is transient, readObject recreates it so a deserialized
 * instance does not have it null, but its entries do not survive serialization. FidoResultKey
 * gives message kinds the int values 1 to 6. toString renders the four text fields as a JSON-like
 * string.
 */
package com.fendetra.fidota.error;

import java.io.Serializable;

public class FidoResult implements Serializable {

    public int errCode;
    public String errMessage;
    public String authToken;
    public String postData;
    public byte[] extension;
    /**
     * Excluded from serialization, so its entries are lost on a round trip; readObject replaces it
     * with an empty array.
     */
    public transient android.util.SparseArray resultSparse;

    public enum FidoResultKey {
        REG_REQUEST_MSG(1),
        REG_RESPONSE_MSG(2),
        AUTH_REQUEST_MSG(3),
        AUTH_RESPONSE_MSG(4),
        TC_CONTENT_MSG(5),
        DEREG_REQUEST_MSG(6);

        /**
         * value starts at 1 while ordinals start at 0, so value() equals ordinal + 1 for every
         * constant; for example, AUTH_REQUEST_MSG has ordinal 2 and value 3.
         */
        public final int value;
        private static FidoResultKey[] cachedValues;

        private FidoResultKey(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Indexes by ordinal, not by value: getDataFromOrdinal(2) returns AUTH_REQUEST_MSG, whose
         * value is 3. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException. The array is
         * cached because values() returns a fresh copy on each call.
         */
        public static FidoResultKey getDataFromOrdinal(int i) {
            return cachedValues == null ? (cachedValues = values())[i] : cachedValues[i];
        }
    }


    public int getErrCode() {
        return this.errCode;
    }

    public String getErrMessage() {
        return this.errMessage;
    }

    public void setErrCode(int err_code) {
        this.errCode = err_code;
    }

    public void setErrMessage(String err_message) {
        this.errMessage = err_message;
    }

    public FidoResult(int errCode, String errMessage) {
        this.errCode = errCode;
        this.errMessage = errMessage;
        this.resultSparse = new android.util.SparseArray();
    }

    public FidoResult(int errCode, String errMessage, String authToken) {
        this.errCode = errCode;
        this.errMessage = errMessage;
        this.authToken = authToken;
        this.resultSparse = new android.util.SparseArray();
    }

    public FidoResult(int errCode, String err_message, String authToken, String postData) {
        this.errCode = errCode;
        this.errMessage = err_message;
        this.authToken = authToken;
        this.postData = postData;
        this.resultSparse = new android.util.SparseArray();
    }

    /**
     * Differs from the four-argument String constructor only in the type of its last parameter, so
     * a bare null literal there is ambiguous and needs a cast to compile.
     */
    public FidoResult(int errCode, String errMessage, String authToken, byte[] extension) {
        this.errCode = errCode;
        this.errMessage = errMessage;
        this.authToken = authToken;
        this.extension = extension;
        this.resultSparse = new android.util.SparseArray();
    }

    public FidoResult(int errorCode, String errMessage, String authToken, String postData, byte[] extension) {
        this.errCode = errorCode;
        this.errMessage = errMessage;
        this.authToken = authToken;
        this.postData = postData;
        this.extension = extension;
        this.resultSparse = new android.util.SparseArray();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return this.postData;
    }

    /**
     * Extension 영역의 Get 함수
     *
     * @return Extension byte array
     */
    public byte[] getExtension() {
        return this.extension;
    }

    /**
     * Extension 영역의 Set 함수
     */
    public void setExtension(byte[] v) {
        this.extension = v;

    }

    @Override
    public String toString() {
        // errCode is quoted like the text fields, so errCode 0 gives "errCode":"0". Null fields
        // print as the word null inside quotes, and extension and resultSparse are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"errCode\":\"");
        sb.append(this.errCode).append("\", \"errMessage\":\"");
        sb.append(this.errMessage).append("\", \"authToken\":\"");
        sb.append(this.authToken).append("\", \"postData\":\"");
        sb.append(this.postData).append("\"}");
        return sb.toString();
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Deserialization does not run FidoResult's constructors, so without this line
        // resultSparse would be null on restored instances.
        this.resultSparse = new android.util.SparseArray();
    }
}
