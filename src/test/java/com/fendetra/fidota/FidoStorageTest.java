package com.fendetra.fidota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.core.Toolkits;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The library's own storage: the passcode file, the encrypted failure counters and the registrations table. */
@RunWith(RobolectricTestRunner.class)
public class FidoStorageTest {

    @Test
    public void writeFileCreatesTheFirstPasscodeFile() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "passcode");
        assertFalse(new File(dir, "hash.ccia").exists());

        assertTrue(FileUtil.writeFile(dir.getPath(), "hash.ccia", "encrypted-passcode"));
        assertEquals("encrypted-passcode", FileUtil.readFile(dir.getPath(), "ccia"));
    }

    @Test
    public void passcodeFailureCountIsKeptEncryptedPerUser() throws Exception {
        AndroidKeyStoreProvider.install();
        Toolkits.pastLicence();
        Application app = RuntimeEnvironment.getApplication();
        FidoUtil fidoUtil = new FidoUtil(app);

        assertTrue(fidoUtil.setPasscodeAuthenticationFailedCount("alice", 3));
        assertEquals(3, fidoUtil.getPasscodeAuthenticationFailedCount("alice"));
        DBHelper db = new DBHelper(app);
        assertFalse("3".equals(db.getPasscodePureErrorCount()));
        db.close();
    }

    @Test
    public void deleteAllDataReportsTheRegistrationsDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app);
        assertTrue(db.insertFidoAuthInfo("key-id", "alice", "0a0b", "code-hash", null, 4));
        assertEquals(1, db.getFidoAuthInfoList().size());

        assertTrue(new FidoUtil(app).deleteAllData());
        assertTrue(new DBHelper(app).getFidoAuthInfoList().isEmpty());
    }
}
