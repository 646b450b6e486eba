package app.measurement;

/**
 * The consentTypes array is shared, so writing to it changes the constant for every caller.
 */
public enum ConsentType2 {
    /** Consent types for ad_storage and analytics_storage. */
    STORAGE(ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE),

    /** Consent type for ad_user_data. */
    DMA(ConsentType.AD_USER_DATA)
    ;

    /** The consent types associated with the consent type category. */
    public final ConsentType[] consentTypes;

    ConsentType2(ConsentType... consentTypes) {
        this.consentTypes = consentTypes;
    }
}
