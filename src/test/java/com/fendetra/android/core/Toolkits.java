package com.fendetra.android.core;

import com.fendetra.JCertTransfer;
import com.fendetra.androidustk;

import java.lang.reflect.Field;

/** Test setup past the licence check: a CertToolkitMgr whose toolkit was created without its licence step. */
public final class Toolkits {
    public static CertToolkitMgr pastLicence() throws Exception {
        Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        u.setAccessible(true);
        CertToolkitMgr mgr = (CertToolkitMgr) ((sun.misc.Unsafe) u.get(null)).allocateInstance(CertToolkitMgr.class);
        set(mgr, "toolkit", new androidustk());
        set(mgr, "certTransfer", new JCertTransfer());
        set(null, "instance", mgr);
        return mgr;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = CertToolkitMgr.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
