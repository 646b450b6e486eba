package com.fendetra.android.core;

import android.content.Context;

import com.fendetra.Constant;
import com.fendetra.JCertTransfer;
import com.fendetra.androidustk;

/**
 * Phone-to-phone certificate move through the relay server (version 2 of the transfer library). The
 * sender makes a 13-digit number and waits for the receiver; the receiver sends its information with
 * that number and imports what the sender exports.
 */
public class CertTransferMgr {
    private static CertTransferMgr instance;
    private static String licenseKey;
    private final JCertTransfer certTransfer;

    /** The relay reported a failure that is not a plain "no" (e.g. the session was never opened). */
    public static class TransferException extends Exception {
        public TransferException(String message) {
            super(message);
        }
    }

    private CertTransferMgr() {
        certTransfer = new JCertTransfer();
    }

    public static boolean SetAppInfo(Context context, String licenseKey) {
        boolean result = androidustk.SetAppInfo(context);
        CertTransferMgr.licenseKey = licenseKey;
        return result;
    }

    public static CertTransferMgr getInstance() {
        if (instance == null) {
            instance = new CertTransferMgr();
        }
        return instance;
    }

    /** crsid is the caller's package; true means the relay session could be set up. */
    public boolean transV2Init(String crsid, String certnum, boolean isEvn) {
        JCertTransfer.UST_TRANS_SetCRSID(crsid);
        return certTransfer.UST_TRANS_Init(Constant.CRS_IP, Constant.CRS_Port, certnum, isEvn ? 1 : 0) == 0;
    }

    /** Sender: the move number (13 characters), or null when the relay refused (e.g. wrong password). */
    public String transV2GenerateCertNum(String androidId, byte[] password, byte[] signCert, byte[] signPriKey) {
        int ret = certTransfer.UST_TRANS_V2_GenerateCertNum(androidId, password, signCert, signPriKey);
        return ret == 0 ? certTransfer.GetCertNum() : null;
    }

    /** Sender: blocks until the receiver has joined. */
    public boolean transV2IsReceiverConnected() throws TransferException {
        return check(certTransfer.UST_TRANS_V2_IsReceiverConnected());
    }

    public boolean transV2ExportCert(int algorithm, byte[] signCert, byte[] signPriKey, byte[] kmCert, byte[] kmPriKey) throws TransferException {
        return check(certTransfer.UST_TRANS_ExportCert(algorithm, signCert, signPriKey, kmCert, kmPriKey));
    }

    /** Receiver: joins the sender's session with the number the user typed. */
    public boolean transV2SendReceiverInfo(String androidId, String udid, String authNumber, int receiverInfoLength) throws TransferException {
        return check(certTransfer.UST_TRANS_V2_SendReceiverInfo(androidId, udid, authNumber, receiverInfoLength));
    }

    /** Receiver: blocks until the sender has exported; the parts are then read with transGet*. */
    public boolean transV2ImportCert() throws TransferException {
        return check(certTransfer.UST_TRANS_ImportCert());
    }

    private boolean check(int ret) throws TransferException {
        if (ret == 0) return true;
        if (certTransfer.UST_TRNAS_Init_Check() != 0) throw new TransferException("relay not initialised (" + ret + ")");
        return false;
    }

    public byte[] transGetSignCert() {
        return certTransfer.GetSignCert();
    }

    public byte[] transGetSignPriKey() {
        return certTransfer.GetSignPrikey();
    }

    public byte[] transGetKmCert() {
        return certTransfer.GetKMCert();
    }

    public byte[] transGetKmPriKey() {
        return certTransfer.GetKMPrikey();
    }

    public void transFinalize() {
        certTransfer.UST_TRANS_Finalize();
    }
}
