/*
 * Exposes the native probe's health value through a single shared instance; it holds no state.
 */
package app.device;

import probe.NativeProbe;

public final class DeviceHealthReader {
    public static final DeviceHealthReader INSTANCE = new DeviceHealthReader();

    public final int readHealth() {
        return NativeProbe.healthValue();
    }
}
