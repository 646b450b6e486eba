package app.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fendetra.JCertTransfer;

import java.io.File;

import app.crypto.FileIo;
import app.crypto.FileRegistry;
import app.crypto.LoadResultCoroutine;
import app.strings.ConstantStrings;

/**
 * View model of the certificate-move fragments (ExportV1, ExportV2, ImportV1, AuthCode), written from its callers: the
 * move library session (com.fendetra.JCertTransfer) and the steps its coroutines report to the fragment's
 * DispatchHandler (kinds 3-6): status 0 = the move number to show, 2 = the other side is connected, 1 = done,
 * 3000 + step = failed at that step (text: the library's code).
 */
public final class CertViewModel2 extends BaseViewModel {
    public JCertTransfer transfer;

    /** Posts one step: the status under ConstantStrings.tertiaryText and its text under secondaryText. */
    public final void post(Handler handler, int status, String text) {
        Bundle data = new Bundle();
        data.putInt(ConstantStrings.tertiaryText, status);
        data.putString(ConstantStrings.secondaryText, text);
        Message msg = handler.obtainMessage();
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /** Opens a session of the move library for the calling app (its package is the CRS id). */
    public final JCertTransfer open(String crsId, String certNum) {
        JCertTransfer.UST_TRANS_SetCRSID(crsId);
        transfer = new JCertTransfer();
        return transfer;
    }

    /** The four parts of a certificate folder (signCert, signPri, kmCert, kmPri), null where absent. */
    public static byte[][] readFolder(String path) {
        byte[][] parts = new byte[4][];
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                for (int i = 0; i < 4; i++) {
                    if (file.getName().startsWith(LoadResultCoroutine.shared.prefixes[i])) parts[i] = FileIo.readBytes(file);
                }
            }
        }
        return parts;
    }

    /** Stores what the other side sent under the NPKI folder at path (CERT_PATH: the app's data folder). */
    public final void store(String path) {
        FileRegistry.getInstance().storeUserCertificate(path, transfer.GetSignCert(), transfer.GetSignPrikey(), transfer.GetKMCert(), transfer.GetKMPrikey());
    }

    @Override
    protected void onCleared() {
        if (transfer != null) transfer.UST_TRANS_Finalize();
    }
}
