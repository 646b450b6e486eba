/*
 * Lists four input steps: old password, new password, its confirmation, and identification, with a
 * cached entries list.
 */
package com.fendetra.ccia.model.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LikeyOperation {
    PASSWORD_OLD,
    PASSWORD,
    PASSWORD_CONFIRM,
    IDENTIFICATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
