package com.fendetra.fidota.model;

/**
 * State of one user-verification screen: operation type, failure counts and limit, user, token.
 */
public class FidoModel {

    private int operationType;
    private int maxErrorCount;
    private int errorCount;
    private String userName;
    private String authToken;
    private boolean notMaxAuthCount;

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getMaxErrorCount() {
        return maxErrorCount;
    }

    public void setMaxErrorCount(int maxErrorCount) {
        this.maxErrorCount = maxErrorCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isNotMaxAuthCount() {
        return notMaxAuthCount;
    }

    public void setNotMaxAuthCount(boolean notMaxAuthCount) {
        this.notMaxAuthCount = notMaxAuthCount;
    }
}
