package app.uaf;

import json.JsonKey;

/**
 * Version pair read from JSON; both parts stay 0 unless set.
 */
public class UafRequestHeaderUpv {

    @JsonKey(value = "major")
    private int major;

    @JsonKey(value = "minor")
    private int minor;

    @Override
    public final String toString() {
        return "UafRequestHeaderUpv{major=" + this.major + ", minor=" + this.minor + "}";
    }
}
