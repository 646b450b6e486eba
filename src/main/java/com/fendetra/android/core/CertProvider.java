package com.fendetra.android.core;

/**
 * Loads the certificates kept under a given storage root (its NPKI folder) for a screen that keeps
 * them in its own place; the list itself is CertListMgr's.
 */
public class CertProvider {
    private static CertProvider instance;

    private CertProvider() {
    }

    public static CertProvider getInstance() {
        if (instance == null) {
            instance = new CertProvider();
        }
        return instance;
    }

    public void load(String root) {
        CertListMgr.getInstance().initCertList(root);
    }
}
