package app.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.fendetra.android.core.CertUtil;

/**
 * File and distinguished-name helpers of the NPKI certificate store.
 */
public final class FileIo {

    private FileIo() {
    }

    public static byte[] readBytes(File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    public static void writeBytes(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The value of the first attribute named key (case ignored) in a DN such as
     * "cn=name,ou=unit,o=yessign,c=kr"; null when the DN has none.
     */
    public static String getDnValue(String dn, String key) {
        if (dn == null) {
            return null;
        }
        for (String part : dn.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * The NPKI folder of a certificate: its issuing organisation, the "o" value of its subject DN,
     * or fallback when the DN has none.
     */
    public static String folderName(String dn, String fallback) {
        String organisation = getDnValue(dn, "o");
        return organisation != null ? organisation : fallback;
    }

    /**
     * The issuing organisation shown for a certificate: the "o" value of the DN.
     */
    public static String describeDn(String dn) {
        return getDnValue(dn, "o");
    }

    /**
     * The name of a certificate policy (its use), from the policy OID; the table is the one the
     * toolkit's other client keeps in CertUtil.
     */
    public static String formatSerial(String policyOid) {
        return CertUtil.getCertPolicyString(policyOid);
    }
}
