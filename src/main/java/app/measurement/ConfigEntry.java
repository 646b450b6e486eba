/*
 * Immutable record of a name, a map of values, its ConfigSource and an extra object, each stored
 * exactly as passed.
 */
package app.measurement;

import java.util.Map;

public final class ConfigEntry {
    public final String name;
    public final Map values;
    public final ConfigSource source;
    public final com.google.android.gms.internal.measurement.l1_2 extras;

    public ConfigEntry(String str, Map map, ConfigSource src, com.google.android.gms.internal.measurement.l1_2 ext) {
        name = str;
        values = map;
        source = src;
        extras = ext;
    }
}
