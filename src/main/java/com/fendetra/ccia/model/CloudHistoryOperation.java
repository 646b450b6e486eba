package com.fendetra.ccia.model;

import java.io.Serializable;

/**
 * The four cloud history lists, put by SignCloudFragment as "HISTORY_OPERATION" and read by
 * CloudHistoryActivity, which picks one history fragment per value. Written from its callers.
 */
public enum CloudHistoryOperation implements Serializable {
    LOGIN("자동 접속 이력"),
    ONLINE_SIGN("접속 이력"),
    FIDO_LIST("서비스 이용 이력"),
    ISSUED_CERT("인증서 사용 이력");

    private final String title;

    CloudHistoryOperation(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }
}
