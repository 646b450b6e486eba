/*
 * Holds a certificate's PIN failure count, its maximum and a lock flag, read by JsonName key.
 * isLock is public and has only a getter, unlike the other three fields.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;
import lombok.Setter;

public class PinFailCount {

    @Getter
    @Setter
    @JsonName("cert_id")
    private String certificateId;

    @Getter
    @Setter
    @JsonName("error_count")
    private int failed;

    @Getter
    @Setter
    @JsonName("max_error_count")
    private int maxErrorCount;

    @Getter
    @FieldConverter(BooleanConverter.class)
    @JsonName("is_lock")
    public boolean isLock;

}
