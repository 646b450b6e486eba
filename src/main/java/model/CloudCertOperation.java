package model;

import java.io.Serializable;

/**
 * The cloud certificate operations, put by SignCloudFragment as "CERT_OPERATION" and read by
 * CloudCertListActivity. Written from its callers: ToolbarHolder's item click branches on the
 * ordinal (0 to 7) and CloudCertListActivity's list filter groups 0 with 4 and keeps 3 apart.
 */
public enum CloudCertOperation implements Serializable {
    REGISTER("클라우드 인증서 등록"),
    EXPORT("클라우드 인증서 내보내기"),
    CHANGE_PIN("클라우드 PIN 변경"),
    UNLOCK("클라우드 인증서 잠금 해제"),
    DELETE("클라우드 인증서 삭제"),
    SIGN("클라우드 전자서명");

    private final String title;

    CloudCertOperation(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }
}
