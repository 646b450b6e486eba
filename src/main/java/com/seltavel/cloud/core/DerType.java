package com.seltavel.cloud.core;

/** Result of one Der decode/encode step: bytes consumed (ret), content length, value and tag parts. */
public class DerType {
    public int ret;
    public int len;
    public int num;
    public int spec;
    public byte[] dest;
    public byte unusedBit;
    public boolean bool;
}
