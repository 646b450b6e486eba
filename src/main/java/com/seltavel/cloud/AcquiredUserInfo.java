/*
 * Immutable holder of a user's name, phone number, birthday and auto-connect flag, built through
 * the Lombok builder or this constructor and read through the generated getters.
 */
package com.seltavel.cloud;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
public class AcquiredUserInfo {
    @NonNull
    public final String name;
    @NonNull
    public final String phoneNumber;
    @NonNull
    public final Date birthday;
    public final boolean autoConnect;

    public AcquiredUserInfo(@NonNull String name, @NonNull String phoneNumber, @NonNull Date birthday, boolean autoConnect) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
        this.autoConnect = autoConnect;
    }
}
