package com.fendetra.ccia.model.data;

import enums.EnumEntries;
import shared.EdgeToEdgeController;

public enum LikeyOperation {
    PASSWORD_OLD,
    PASSWORD,
    PASSWORD_CONFIRM,
    IDENTIFICATION;

    /**
     * Built once from values(), so entries keep declaration order.
     */
    private static final EnumEntries $ENTRIES = EdgeToEdgeController.createEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
