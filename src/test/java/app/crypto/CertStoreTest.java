package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The toolkit cannot load here (justoolkit's hidden table is empty), so CertStore has no instance,
 * and a certificate entry made from memory keeps its bytes but reads no field.
 */
@RunWith(RobolectricTestRunner.class)
public class CertStoreTest {
    @Test
    public void entryFromMemoryWithoutToolkitKeepsItsBytesOnly() {
        assertNull(CertStore.getInstance());
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x01};
        byte[] key = {0x04, 0x01, 0x07};
        DataEntry entry = new DataEntry(certificate, key, null, null);
        assertEquals(LoadMode.MEMORY, entry.mode);
        assertEquals(StorageKind.PRIMARY, entry.state);
        assertArrayEquals(certificate, entry.getPayload());
        assertArrayEquals(key, entry.readPreview());
        assertNull(entry.readCover());
        assertNull(entry.subjectDn);
        assertEquals(0, entry.handle);
    }
}
