package com.seltavel.cloud;

import java.util.Optional;

/**
 * The no-arg constructor disables both flags and leaves the times null, which display as "00:00".
 */
public class SecureSetting {
    /* 현재 Local service 사용 가능 여부 */
    public final Boolean localService;
    /* 현재 시간 기준 서비스 이용 가능 여부 */
    public final Boolean serviceTime;
    /* HHMM 형태의 시간 */
    public final String startTime;
    public final String endTime;

    /* HH:mm 으로 포멧 변경하여 전달 */
    public static String formatTime(String sourceTime) {
        // Requires at least two characters. Example: "0930" becomes "09:30", and a shorter string
        // throws.
        return sourceTime.substring(0, 2)
                + ":"
                + sourceTime.substring(2);
    }

    public SecureSetting() {
        this.localService = false;
        this.serviceTime = false;
        this.startTime = null;
        this.endTime = null;
    }

    public SecureSetting(Boolean localService, Boolean serviceTime, String startTime, String endTime) {
        this.localService = localService;
        this.serviceTime = serviceTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * A null time gives "00:00"; a non-null one passes through TransformFunction 1 and then 2.
     */
    public final String toDisplayTime(String sourceTime) {
        return (String) Optional.ofNullable(sourceTime)
                .map(new TransformFunction(1))
                .map(new TransformFunction(2))
                .orElse("00:00");
    }

    public String getEndTime() {
        return toDisplayTime(endTime);
    }

    public Boolean getLocalService() {
        return localService;
    }

    public Boolean getServiceTime() {
        return serviceTime;
    }

    public String getStartTime() {
        return toDisplayTime(startTime);
    }
}
