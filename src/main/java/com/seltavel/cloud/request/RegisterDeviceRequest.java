/*
 * Builds the REQ_REG_DEVICE request, whose reply carries the device id. Four fields are fixed at
 * construction and cannot be set through the builder: the platform and two info strings are
 * constants, and the IP comes from walking every network interface's addresses and keeping the
 * first non-loopback one, trimmed of any scope suffix.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.HexConverter;
import com.seltavel.cloud.annotation.JsonName;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.stream.Stream;

import lombok.Builder;

@RequestType("REQ_REG_DEVICE")
@Builder
public class RegisterDeviceRequest extends ApiRequest<DeviceIdResponse> {
    @JsonName("os")
    private final String platform = "android";
    /**
     * Computed for each instance as it is built, so it reflects the host's interfaces at that
     * moment; it is the empty string when nothing is found.
     */
    @JsonName("ip")
    private final String ipAddress = findLocalIpAddress();
    @JsonName("device_info")
    private final String deviceInfo = "app";
    @JsonName("device_detail_info")
    private final String deviceDetail = "none";
    @JsonName("user_id")
    private final String userId;
    @FieldConverter(BooleanConverter.class)
    @JsonName("auto_connect")
    private final boolean autoConnect;
    @FieldConverter(HexConverter.class)
    @JsonName("pub_key")
    private final byte[] publicKey;

    public static String findLocalIpAddress() {
        try {
            // The first non-loopback address in enumeration order wins, whether IPv4 or IPv6; with
            // none at all, orElse yields the empty string.
            return Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                    .flatMap(RegisterDeviceRequest::addressStream)
                    .filter(RegisterDeviceRequest::isNotLoopback)
                    .map(InetAddress::getHostAddress)
                    .map(RegisterDeviceRequest::stripScopeId)
                    .findFirst()
                    .orElse("");
        } catch (SocketException e) {
            return "";
        }
    }

    public static String stripScopeId(String host) {
        int scopeId = host.indexOf('%');
        // Example: fe80::1%wlan0 becomes fe80::1, while an address with no % is returned
        // unchanged.
        if (scopeId >= 0) return host.substring(0, scopeId);
        return host;
    }

    public static Stream<InetAddress> addressStream(NetworkInterface network) {
        return Collections.list(network.getInetAddresses()).stream();
    }

    public static boolean isNotLoopback(InetAddress address) {
        return !address.isLoopbackAddress();
    }
}
