package com.garrador.likey;

/**
 * The native library liblikey is not to be had: its stand-in is LikeyNative (stubs/).
 */
public class LIKEYJNI {

    public int initializeJNI(String deviceId) { return LikeyNative.initializeJNI(deviceId); }
    /**
     * Native call; the meaning of dataType and the returned bytes is defined in the native
     * library.
     */
    public byte[] getDataJNI(byte[] data, int dataType, String deviceId) { return LikeyNative.getDataJNI(data, dataType, deviceId); }
    public String getInputTextToOTKPJNI(String text) { return LikeyNative.getInputTextToOTKPJNI(text); }

}
