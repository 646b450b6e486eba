/*
 * Exposes the native probe's flag value through one shared, stateless instance.
 */
package app.device;

import probe.NativeProbe;

public final class DeviceFlagReader {
    public static final DeviceFlagReader INSTANCE = new DeviceFlagReader();

    public final int readFlag() {
        return NativeProbe.flagValue();
    }
}
