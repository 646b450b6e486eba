package com.fendetra;

/*
 * STAND-IN for the native certificate-move library com.fendetra.JCertTransfer (PC<->phone and
 * phone<->phone moves through the vendor's relay server; the .so cannot be had). Only the members the
 * program calls are here. The relay is in-process: a session is keyed by the 13-digit number that the
 * side offering the session generates; the other side (the receiving phone, or a PC peer played by a
 * second JCertTransfer) joins with that number; each side's export is what the other side imports. No
 * network is used, so no fixed address of the code is ever called (the host and port are ignored).
 */

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class JCertTransfer {

    // result codes of this stand-in (0 = success)
    static final int ERR_NOT_INITIALISED = 2001;
    static final int ERR_UNKNOWN_NUMBER = 2002;
    static final int ERR_TIMEOUT = 2003;
    static final int ERR_NO_SESSION = 2004;
    static final int ERR_PASSWORD = 3101;
    static final int ERR_UNSUPPORTED = 2099;

    /** How long a side waits for the other one (the screens count down ten minutes). */
    static long waitMillis = 10 * 60 * 1000L;

    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String crsId;

    private static final class Session {
        boolean joined;
        byte[][] fromCreator;
        byte[][] fromJoiner;
    }

    private boolean initialised;
    private Session session;
    private boolean creator;
    private String certNum;
    private byte[][] imported;

    public JCertTransfer() {
    }

    public static void UST_TRANS_SetCRSID(String id) {
        crsId = id;
    }

    /** certnum (optional) joins an existing session at once. */
    public int UST_TRANS_Init(String host, int port, String certnum, int mode) {
        initialised = true;
        return certnum == null ? 0 : join(certnum);
    }

    public int UST_TRNAS_Init_Check() {
        return initialised ? 0 : ERR_NOT_INITIALISED;
    }

    /** A third-party CA's password hand-out: not offered by this relay. */
    public int UST_TRNAS_Password_GenOut(String crsid, String certnum) {
        return ERR_UNSUPPORTED;
    }

    public byte[] GetPassword() {
        return null;
    }

    /** A third-party CA's import: not offered by this relay. */
    public int UST_TRANS_VeriSign_ImportCert(String certnum, String crsid) {
        return ERR_UNSUPPORTED;
    }

    /** Opens a session and makes its 13-digit number (first digit not 0). */
    public int UST_TRANS_GenerateCertNum(int algorithm, int length, String uniqueInfo) {
        if (!initialised) return ERR_NOT_INITIALISED;
        synchronized (SESSIONS) {
            String number;
            do {
                StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
                while (sb.length() < 13) sb.append(RANDOM.nextInt(10));
                number = sb.toString();
            } while (SESSIONS.containsKey(number));
            session = new Session();
            creator = true;
            certNum = number;
            SESSIONS.put(number, session);
        }
        return 0;
    }

    /** The sender's number for a phone-to-phone move; the password must open the private key. */
    public int UST_TRANS_V2_GenerateCertNum(String androidId, byte[] password, byte[] signCert, byte[] signPrikey) {
        if (new androidustk().CERT_DecryptPrikey(signPrikey, password) == null) return ERR_PASSWORD;
        return UST_TRANS_GenerateCertNum(440, 16, androidId);
    }

    /** The receiver (or PC peer) joins the session of the given number. */
    public int UST_TRANS_V2_SendReceiverInfo(String androidId, String udid, String authNumber, int length) {
        if (!initialised) return ERR_NOT_INITIALISED;
        return join(authNumber);
    }

    private int join(String number) {
        synchronized (SESSIONS) {
            Session s = SESSIONS.get(number);
            if (s == null || s.joined) return ERR_UNKNOWN_NUMBER;
            s.joined = true;
            session = s;
            creator = false;
            certNum = number;
            SESSIONS.notifyAll();
        }
        return 0;
    }

    public String GetCertNum() {
        return certNum;
    }

    /** Blocks until the other side has joined. */
    public int UST_TRANS_IsPCconnected() {
        if (session == null) return initialised ? ERR_NO_SESSION : ERR_NOT_INITIALISED;
        long end = System.currentTimeMillis() + waitMillis;
        synchronized (SESSIONS) {
            while (!session.joined) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return ERR_TIMEOUT;
                try {
                    SESSIONS.wait(left);
                } catch (InterruptedException e) {
                    return ERR_TIMEOUT;
                }
            }
        }
        return 0;
    }

    public int UST_TRANS_V2_IsReceiverConnected() {
        return UST_TRANS_IsPCconnected();
    }

    public int UST_TRANS_ExportCert(int algorithm, byte[] signCert, byte[] signPrikey, byte[] kmCert, byte[] kmPrikey) {
        if (session == null) return initialised ? ERR_NO_SESSION : ERR_NOT_INITIALISED;
        synchronized (SESSIONS) {
            byte[][] bundle = {signCert, signPrikey, kmCert, kmPrikey};
            if (creator) session.fromCreator = bundle;
            else session.fromJoiner = bundle;
            SESSIONS.notifyAll();
        }
        return 0;
    }

    /** Blocks until the other side has exported. */
    public int UST_TRANS_ImportCert() {
        if (session == null) return initialised ? ERR_NO_SESSION : ERR_NOT_INITIALISED;
        long end = System.currentTimeMillis() + waitMillis;
        synchronized (SESSIONS) {
            while ((creator ? session.fromJoiner : session.fromCreator) == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return ERR_TIMEOUT;
                try {
                    SESSIONS.wait(left);
                } catch (InterruptedException e) {
                    return ERR_TIMEOUT;
                }
            }
            imported = creator ? session.fromJoiner : session.fromCreator;
        }
        return 0;
    }

    public byte[] GetSignCert() {
        return imported == null ? null : imported[0];
    }

    public byte[] GetSignPrikey() {
        return imported == null ? null : imported[1];
    }

    public byte[] GetKMCert() {
        return imported == null ? null : imported[2];
    }

    public byte[] GetKMPrikey() {
        return imported == null ? null : imported[3];
    }

    public void UST_TRANS_Finalize() {
        synchronized (SESSIONS) {
            if (creator && certNum != null) SESSIONS.remove(certNum);
        }
        session = null;
        creator = false;
        certNum = null;
        initialised = false;
    }
}
