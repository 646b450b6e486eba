package com.fendetra.fidota.common;

import com.fendetra.androidustk;
import com.fendetra.fidota.util.FileUtil;

/**
 * Values shared by the whole library for the current operation: FIDO type (0 plain, 1 cert),
 * user name, library type, the licensed key, vidR, signed data and the facet-check flag.
 */
public class Constants {

    public static final String PASSCODE_PERMANENT_PATH = FileUtil.getBackupFolder() + "/passcode";
    public static final String PATTERN_PERMANENT_PATH = FileUtil.getBackupFolder() + "/pattern";

    public static androidustk mJusToolkit = new androidustk();

    private static int fidoType = 0;
    private static String userName;
    private static int libraryType;
    private static String fidoUnisignKey;
    private static String vidr;
    private static String signedDataP7;
    private static String publicKey;
    private static boolean isFacetIdCheckPass = false;

    public enum OperationType {
        REQ_REGISTRATION(0x01),
        REQ_REGISTRATION_USE_INDEX(0x0B),
        REQ_REGISTRATION_USE_CERT(0x0C),
        REQ_REGISTRATION_STATE(0x0D),
        REQ_INIT_REGISTRATION(0x0E),
        REQ_AUTHENTICATION(0x14),
        REQ_TRANSACTION_CONFIRMATION(0x1E),
        REQ_TRANSACTION_CONFIRMATION_SHOW_CONTENTS(0x1F),
        REQ_DEREGISTRATION(0x64);

        private final int value;

        OperationType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum ResponseStatusCode {
        COMPLETE(1200);

        private final int value;

        ResponseStatusCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static int getFidoType() {
        return fidoType;
    }

    public static void setFidoType(int type) {
        fidoType = type;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static int getLibraryType() {
        return libraryType;
    }

    public static void setLibraryType(int type) {
        libraryType = type;
    }

    public static String getFidoUnisignKey() {
        return fidoUnisignKey;
    }

    public static void setFidoUnisignKey(String key) {
        fidoUnisignKey = key;
    }

    public static String getVIDR() {
        return vidr;
    }

    public static void setVIDR(String value) {
        vidr = value;
    }

    public static String getSignedDataP7() {
        return signedDataP7;
    }

    public static void setSignedDataP7(String value) {
        signedDataP7 = value;
    }

    public static String getPublicKey() {
        return publicKey;
    }

    public static void setPublicKey(String value) {
        publicKey = value;
    }

    public static boolean isIsFacetIdCheckPass() {
        return isFacetIdCheckPass;
    }

    public static void setIsFacetIdCheckPass(boolean value) {
        isFacetIdCheckPass = value;
    }
}
