/*
 * Holds fixed names and endpoints used elsewhere: directory and file names for NPKI and NPKI_FP
 * storage, plus host and port pairs for the test CA, production CA and CRS servers.
 */
package com.fendetra;

public class Constant {

    public final static String RootDir = "NPKI";
    public final static String HiddenNPKI = "npki.sec";

    public final static String RootDir_FP = "NPKI_FP";
    public final static String HiddenFP = "npki_fp.sec";

    public final static String HidingDir = ".uf_hide";     //안드로이드에서 이 폴더는 하이딩처리됨
    //테스트 서버
    public static final String TEST_CA_IP = "203.0.113.10";
    public static final int TEST_CA_Port = 4502;

    //운영 CA 서버
    public static final String CA_IP = "ca.certhub.example";
    /**
     * Same port as TEST_CA_Port, so switching between test and production CA changes only the
     * host.
     */
    public static final int CA_Port = 4502;

    //CRS
    public static final String CRS_IP = "crs.certhub.example";
    public static final int CRS_Port = 443;

    public static final String CRS_WebRelayURL = "http://relay.certhub.example/qrcertmove.html";
}
