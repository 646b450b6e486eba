package com.garrador.likey;

/**
 * Static initializer loads the native "likey" library before any native method of this class can
 * be called.
 */
public class LIKEYJNI {

    static {
        System.loadLibrary("likey");
    }

    public native int initializeJNI(String deviceId);
    /**
     * Native call; the meaning of dataType and the returned bytes is defined in the native
     * library.
     */
    public native byte[] getDataJNI(byte[] data, int dataType, String deviceId);
    public native String getInputTextToOTKPJNI(String text);

}
