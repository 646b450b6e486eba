/*
 * Wraps one certificate: its signing and key-management (km) certificate and private-key bytes,
 * plus the attributes a native toolkit parses from the signing certificate. A Cert works in one of
 * two modes. In Memory mode, the constructors receive the byte arrays and call initCert. In File
 * mode, a constructor records a path, and the private-key getters read matching files found
 * through FileUtil.siblingFiles, using the CertType.User file names and the current EncType's
 * extensions. initCert owns the toolkit handle in hCertObj: it releases any earlier handle,
 * creates a new one, copies each attribute into a field, and then turns filePath into a directory.
 * finalizeCert releases the handle.
 */
package com.fendetra.android.core;

import com.fendetra.android.util.FileUtil;
import com.fendetra.exception.USToolkitException;

import java.io.File;

public class Cert {

    // handle of this certificate inside the toolkit
    private long  hCertObj;
    /**
     * In File mode this holds the path given to the constructor. After initCert it holds that
     * path's parent directory whenever the path is not a directory. The key getters and
     * detectEncType search FileUtil.siblingFiles of this value, and getDateOfFile resolves file
     * names against it.
     */
    private String filePath;
    /**
     * This field and the other String attributes through crlDp are set only by initCert. If the
     * toolkit call for one of them throws, that field keeps its earlier value, which is null the
     * first time.
     */
    private String               version;
    private String               serial;
    private String               signatureAlgorithm;
    private String               issuerDN;
    private String           certValidityNotBefore;
    private String           certValidityNotAfter;
    private String               subjectDN;
    private String               publicKeyAlgorithm;
    private String               publicKeyInfo;
    private String               subjectAltName;
    private String               authorityKeyIdentifier;
    private String               authorityKeyIdentifierInfo;
    private String               subjectKeyIdentifier;
    private String               keyUsage;
    private String               certPolicy;
    private String               certCPS;
    private String           certUserNotice;
    private String               ocspAddress;
    private String           authorityInformationAccess;
    private String                crlDp;
    /**
     * Both int attributes stay 0 unless initCert reads them without an exception.
     */
    private int                  signAlgType;
    private int                  publicKeyAlgorithmType;

    /**
     * The issuing and root certificates are linked only through the package-private setters
     * setCACert and setRootCACert; nothing in this class fills them itself.
     */
    private Cert caCert;
    private Cert rootCACert;

    /**
     * These codes match the CertType codes (RootCA 1, CA 2, User 3), so
     * CertType.find(CERT_TYPE_USER) returns CertType.User.
     */
    public static final int CERT_TYPE_ROOT_CA=1;
    public static final int CERT_TYPE_CA=2;
    public static final int CERT_TYPE_USER=3;

    /**
     * Memory means the certificate and key bytes are held in the fields. File means private keys
     * are read from files near filePath on each getter call.
     */
    public static enum Mode {
        Memory,
        File,
        Unknown
    }

    /**
     * The first extension in each list is the one the key getters and file-name builders use. For
     * example, Default gives "key" and FingerPrint gives "ccf".
     */
    public static enum EncType {
        Default(new String[]{"key"}),
        FingerPrint(new String[]{"ccf", "ccfb"}),
        FingerPrintRecovery(new String[]{"ccfb"}),
        HidingDefaultCert(new String[]{"fh", "ph"}),
        HidingFingerCert(new String[]{"fh", "ph"}),
        HidingWithFingerPrint(new String[]{"fh"}),
        HidingWithPin(new String[]{"ph"}),
        /**
         * Unknown carries a null extension list, so code that indexes getExtensionName()[0] must
         * only run with one of the other types.
         */
        Unknown;

        private String[] extensionNames;

        EncType() {
            this.extensionNames = null;
        }

        EncType(String[] _extensionNames) {
            this.extensionNames = _extensionNames;
        }

        public String[] getExtensionName() {
            return extensionNames;
        }

        /**
         * Enum constants are singletons, so this identity test gives the same result as ==.
         */
        public boolean isEqual(EncType _type) {
            return this == _type;
        }

    }

    /**
     * Index mapping used throughout the file for User. The file names are 0 "signCert", 1
     * "signPri", 2 "kmCert", 3 "kmPri". The extensions are 0 "der", 1 "cer", 2 "key", 3 "ccf", 4
     * "ccfb".
     */
    public static enum CertType{
        RootCA(1,  new String[]{"RootCA","KISA"}, null, new String[]{"cer","der"})
        , CA(2, new String[]{"FendeTra","KICA","SignKorea","TradeSign","yessign","INIPASS","POSCO"}, null, new String[]{"der","cer"})
        , User(3, new String[]{"USER"}, new String[]{"signCert","signPri","kmCert","kmPri"}, new String[]{"der","cer","key","ccf", "ccfb"})
        , Unknown;

        /**
         * Linear scan over values(), returning the first constant whose code matches. Unknown's
         * code is 0, so find(0) and any unmatched code such as find(7) both return Unknown.
         */
        public static CertType find(int _code) {
            for (int i = 0; i < CertType.values().length; i++) {
                if ( _code == CertType.values()[i].code ) {
                    return CertType.values()[i];
                }
            }
            return CertType.Unknown;
        }

        public boolean isEqual(CertType _type) {
            return (this == _type);
        }

        private int code;
        private String[] dirNames;
        private String[] fileNames;
        private String[] extensionNames;

        CertType() {
            this.code = 0;
            this.dirNames = null;
            this.fileNames = null;
            this.extensionNames = null;
        }

        CertType(int _code, String[] _dirNames, String[] _fileNames, String[] _extensionNames) {
            this.code = _code;
            this.dirNames = _dirNames;
            this.fileNames = _fileNames;
            this.extensionNames = _extensionNames;
        }

        public int getCode(){ return this.code; }
        public String[] getDirNames() { return this.dirNames; }
        public String[] getFileNames() { return this.fileNames; }
        public String[] getExtensionNames() { return this.extensionNames; }
    };

    /**
     * In Memory mode these hold the data passed to a constructor. In File mode the private-key
     * getters ignore them and read from disk.
     */
    private byte[] bSignCert;
    private byte[] bSignPriKey;
    private byte[] bkmCert;
    private byte[] bkmPriKey;
    private byte[] bSignPriKeyForRecovery;
    private byte[] bkmPriKeyForRecovery;

    /**
     * These split key buffers are filled only by the EncType constructor. Their getters return
     * them only when encType is the matching hiding type, and null otherwise.
     */
    private byte[] bSignPriKeyFH;
    private byte[] bSignPriKeyPH;
    private byte[] bkmPriKeyFH;
    private byte[] bkmPriKeyPH;
    private byte[] bSignPriKeyCCFFH;
    private byte[] bSignPriKeyCCFBFH;
    private byte[] bSignPriKeyCCFPH;
    private byte[] bSignPriKeyCCFBPH;
    private byte[] bkmPriKeyCCFFH;
    private byte[] bkmPriKeyCCFBFH;
    private byte[] bkmPriKeyCCFPH;
    private byte[] bkmPriKeyCCFBPH;
    /**
     * The value -1 means no index. The Memory constructors taking keyIndex store it. findFileIndex
     * returns it in Memory mode, and the FingerPrint and CCF file-name builders pass it to
     * FileUtil.makeName.
     */
    private int keyIndex;

    private final int certType;
    private EncType encType;
    private Mode mode;

    /**
     * Caller-owned marker, set and read only through setTag and getTag; nothing else here uses it.
     */
    private int tag;

    public Cert(int _certType) {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.certType = _certType;
        this.encType = detectEncType(this.filePath);
        this.mode = Mode.File;
    }

    /**
     * Only records the path and type and detects encType from neighbouring files. No toolkit
     * handle or attribute exists until initCert is called.
     */
    public Cert(String _filePath, int _certType) {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.filePath = _filePath;
        this.certType = _certType;
        this.encType = detectEncType(_filePath);
        this.mode = Mode.File;
    }

    /**
     * Same as the path constructor, but the caller's EncType is used as given instead of being
     * detected from files.
     */
    public Cert(String _filePath, int _certType, EncType _encType) {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.filePath = _filePath;
        this.certType = _certType;
        this.encType = _encType;
        this.mode = Mode.File;
    }

    /**
     * Decides between FingerPrint and Default from the files FileUtil.siblingFiles returns for the
     * path. A null path yields Unknown.
     */
    private EncType detectEncType(String _filePath) {

        // OK if (encType == Unknown)
        if (_filePath == null) {
            return EncType.Unknown;
        }

        // check path
        if (_filePath.length() == 0) {
        }

        // For each file, the extension is compared case-insensitively with "ccf" and "ccfb". A
        // single match such as "signPri.CCF" is enough to return FingerPrint.
        File[] iFiles = FileUtil.siblingFiles(_filePath);
        for (File iFile: iFiles) {
            String[] fileExtensions = EncType.FingerPrint.getExtensionName();
            for (String ext : fileExtensions) {
                String extensionName = FileUtil.parseExtension(iFile.getName());
                if (extensionName != null && extensionName.compareToIgnoreCase(ext) == 0 ) {
                    return EncType.FingerPrint;
                }
            }
        }
        // No file had a fingerprint extension, including the case where the list is empty.
        return EncType.Default;
    }

    /**
     * Memory-mode constructor with Default encryption. It stores the four buffers before initCert,
     * because initCert builds the toolkit handle from bSignCert.
     */
    public Cert(int _certType, byte[] bSignCert, byte[] bSignPriKey, byte[] bkmCert, byte[] bkmPriKey) {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.certType = _certType;
        this.encType = EncType.Default;
        this.mode = Mode.Memory;
        this.bSignCert = bSignCert;
        this.bSignPriKey = bSignPriKey;
        this.bkmCert = bkmCert;
        this.bkmPriKey = bkmPriKey;
        // Toolkit and null failures are only printed. The object is still returned, possibly with
        // hCertObj 0 and the attribute fields null.
        try {
            initCert();
        } catch ( NullPointerException npe ) {
            npe.printStackTrace();
        } catch( USToolkitException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Memory-mode constructor for fingerprint keys. The type is fixed to CERT_TYPE_USER and
     * encType to FingerPrint, and it also stores the recovery key buffers and the key index.
     */
    public Cert(byte[] bSignCert, byte[] bSignPriKey, byte[] bSignPriKeyForRecovery, byte[] bkmCert, byte[] bkmPriKey, byte[] bkmPriKeyForRecovery, int keyIndex) {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.certType = CERT_TYPE_USER;
        this.encType = EncType.FingerPrint;
        this.mode = Mode.Memory;
        this.bSignCert = bSignCert;
        this.bkmCert = bkmCert;
        this.bSignPriKey = bSignPriKey;
        this.bSignPriKeyForRecovery = bSignPriKeyForRecovery;
        this.bkmPriKey = bkmPriKey;
        this.bkmPriKeyForRecovery = bkmPriKeyForRecovery;
        this.keyIndex = keyIndex;

        try {
            initCert();
        } catch ( NullPointerException npe ) {
            npe.printStackTrace();
        } catch( USToolkitException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Memory-mode constructor for the hiding encryption types. Any other EncType throws before a
     * buffer is stored, so no handle is created in that case.
     */
    public Cert(EncType encType, byte[] bSignCert, byte[] bSignPriKeyFirst, byte[] bSignPriKeySecond, byte[] bSignPriKeyThird, byte[] bSignPriKeyFourth, byte[] bkmCert, byte[] bkmPriKeyFirst, byte[] bkmPriKeySecond, byte[] bkmPriKeyThird, byte[] bkmPriKeyFourth, int keyIndex) throws Exception {
        this.hCertObj = 0;
        this.bSignCert = null;
        this.bSignPriKey = null;
        this.bkmCert = null;
        this.bkmPriKey = null;
        this.bSignPriKeyForRecovery = null;
        this.bkmPriKeyForRecovery = null;
        this.bSignPriKeyFH = null;
        this.bSignPriKeyPH = null;
        this.bkmPriKeyFH = null;
        this.bkmPriKeyPH = null;
        this.bSignPriKeyCCFFH = null;
        this.bSignPriKeyCCFBFH = null;
        this.bSignPriKeyCCFPH = null;
        this.bSignPriKeyCCFBPH = null;
        this.bkmPriKeyCCFFH = null;
        this.bkmPriKeyCCFBFH = null;
        this.bkmPriKeyCCFPH = null;
        this.bkmPriKeyCCFBPH = null;
        this.keyIndex = -1;

        this.encType = EncType.Unknown;
        this.mode = Mode.Unknown;

        this.certType = CERT_TYPE_USER;

        if (EncType.HidingDefaultCert == encType || EncType.HidingFingerCert == encType) {
            this.encType = encType;
        } else {
            throw new Exception("Not supported type.");
        }

        this.mode = Mode.Memory;
        this.bSignCert = bSignCert;
        this.bkmCert = bkmCert;

        // HidingFingerCert keeps all four buffers of each key, in the order CCFFH, CCFBFH, CCFPH,
        // CCFBPH.
        switch (encType) {
        case HidingFingerCert:
            this.bSignPriKeyCCFFH = bSignPriKeyFirst;
            this.bSignPriKeyCCFBFH = bSignPriKeySecond;
            this.bSignPriKeyCCFPH = bSignPriKeyThird;
            this.bSignPriKeyCCFBPH = bSignPriKeyFourth;
            this.bkmPriKeyCCFFH = bkmPriKeyFirst;
            this.bkmPriKeyCCFBFH = bkmPriKeySecond;
            this.bkmPriKeyCCFPH = bkmPriKeyThird;
            this.bkmPriKeyCCFBPH = bkmPriKeyFourth;
            break;
        case HidingDefaultCert:
            // HidingDefaultCert keeps only the first buffer as FH and the third as PH. The second
            // and fourth arguments are dropped.
            this.bSignPriKeyFH = bSignPriKeyFirst;
            this.bSignPriKeyPH = bSignPriKeyThird;
            this.bkmPriKeyFH = bkmPriKeyFirst;
            this.bkmPriKeyPH = bkmPriKeyThird;
            break;
        default:
            break;
        }

        this.keyIndex = keyIndex;

        try {
            initCert();
        } catch ( NullPointerException npe ) {
            npe.printStackTrace();
        } catch( USToolkitException e ) {
            e.printStackTrace();
        }
    }

    public String getAuthorityInformationAccess() {
        return this.authorityInformationAccess;
    }

    public String getAuthorityKeyIdentifier() {
        return this.authorityKeyIdentifier;
    }

    public String getAuthorityKeyIdentifierInfo() {
        return this.authorityKeyIdentifierInfo;
    }

    public byte[] getBKMCert() {
        return this.bkmCert;
    }

    /**
     * Memory mode returns the stored buffer. File mode reads the km private key from disk on every
     * call.
     */
    public byte[] getBKMPriKey() {

        // OK if (Mode.Memory == mode)
        if(Mode.Memory == getMode()) {
            return bkmPriKey;
        }

        File filePri = null;

        File[] iFiles = FileUtil.siblingFiles(this.filePath);
        for (File iFile: iFiles) {
            String baseFile = FileUtil.parseName(iFile.getName());
            String extensionName = FileUtil.parseExtension(iFile.getName());

            // The base name must equal "kmPri" and the extension must equal encType's first
            // extension, both ignoring case. For Default that means extension "key", for
            // FingerPrint "ccf". With no break, the last matching file in the list wins.
            if (CertType.User.getFileNames()[3].compareToIgnoreCase(baseFile) == 0
                    && encType.getExtensionName()[0].compareToIgnoreCase(extensionName) == 0) {
                filePri = iFile;
            }
        }

        byte[] bkmPriKey = null;

        // The result stays null when no file matched, the file is absent, or reading throws,
        // because every exception is swallowed here.
        try {
            if (filePri.exists()) {
                bkmPriKey = CertUtil.readFileToByteArray(filePri);
            }
        } catch (Exception e) {}

        return bkmPriKey;
    }

    /**
     * The CCF getters share one rule: they return their buffer only for HidingFingerCert, and null
     * for every other encType.
     */
    public byte[] getBKMPriKeyCCFBFH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return this.bkmPriKeyCCFBFH;
        } else {
            return null;
        }
    }

    public byte[] getBKMPriKeyCCFBPH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return this.bkmPriKeyCCFBPH;
        } else {
            return null;
        }
    }

    public byte[] getBKMPriKeyCCFFH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return this.bkmPriKeyCCFFH;
        } else {
            return null;
        }
    }

    public byte[] getBKMPriKeyCCFPH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return this.bkmPriKeyCCFPH;
        } else {
            return null;
        }
    }

    /**
     * Returns the FH buffer only for HidingDefaultCert.
     */
    public byte[] getBKMPriKeyFH() {
        if (EncType.HidingDefaultCert == getEncType()) {
            return this.bkmPriKeyFH;
        } else {
            return null;
        }
    }

    /**
     * Recovery keys exist only for FingerPrint. Other types return null before mode is checked.
     */
    public byte[] getBKMPriKeyForRecovery() {

        if (EncType.FingerPrint != encType) {
            return null;
        }

        if(Mode.Memory == getMode()) {
            return this.bkmPriKeyForRecovery;
        }

        File filePri = null;

        File[] iFiles = FileUtil.siblingFiles(filePath);
        for (File iFile: iFiles) {
            String baseFile = FileUtil.parseName(iFile.getName());
            String extensionName = FileUtil.parseExtension(iFile.getName());

            // Matches base name "kmPri" with extension "ccfb", the FingerPrintRecovery extension,
            // whatever encType's own extension is.
            if (CertType.User.getFileNames()[3].compareToIgnoreCase(baseFile) == 0
                    && EncType.FingerPrintRecovery.getExtensionName()[0].compareToIgnoreCase(extensionName) == 0) {
                filePri = iFile;
            }
        }

        byte[] bkmPriKeyForRecovery = null;

        try {
            if (filePri.exists()) {
                bkmPriKeyForRecovery = CertUtil.readFileToByteArray(filePri);
            }
        } catch (Exception e) {}

        return bkmPriKeyForRecovery;
    }

    public byte[] getBKMPriKeyPH() {
        if (EncType.HidingDefaultCert == getEncType()) {
            return bkmPriKeyPH;
        } else {
            return null;
        }
    }

    public byte[] getBSignCert() {
        return this.bSignCert;
    }

    /**
     * Mirrors getBKMPriKey but matches base name "signPri" (User file name index 1).
     */
    public byte[] getBSignPriKey() {

        // OK if (Mode.Memory == mode)
        if(Mode.Memory == getMode()) {
            return bSignPriKey;
        }

        File filePri = null;

        File[] iFiles = FileUtil.siblingFiles(filePath);
        for (File iFile: iFiles) {
            String baseFile = FileUtil.parseName(iFile.getName());
            String extensionName = FileUtil.parseExtension(iFile.getName());

            if (CertType.User.getFileNames()[1].compareToIgnoreCase(baseFile) == 0
                    && encType.getExtensionName()[0].compareToIgnoreCase(extensionName) == 0) {
                filePri = iFile;
            }
        }

        byte[] bSignPriKey = null;

        try {
            if (filePri.exists()) {
                bSignPriKey = CertUtil.readFileToByteArray(filePri);
            }
        } catch (Exception e) {}

        return bSignPriKey;
    }

    public byte[] getBSignPriKeyCCFBFH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return bSignPriKeyCCFBFH;
        } else {
            return null;
        }
    }

    public byte[] getBSignPriKeyCCFBPH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return bSignPriKeyCCFBPH;
        } else {
            return null;
        }
    }

    public byte[] getBSignPriKeyCCFFH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return bSignPriKeyCCFFH;
        } else {
            return null;
        }
    }

    public byte[] getBSignPriKeyCCFPH() {
        if (EncType.HidingFingerCert == getEncType()) {
            return bSignPriKeyCCFPH;
        } else {
            return null;
        }
    }

    public byte[] getBSignPriKeyFH() {
        if (EncType.HidingDefaultCert == getEncType()) {
            return bSignPriKeyFH;
        } else {
            return null;
        }
    }

    /**
     * Mirrors getBKMPriKeyForRecovery for the signing key: FingerPrint only, base name "signPri",
     * extension "ccfb".
     */
    public byte[] getBSignPriKeyForRecovery() {

        if (EncType.FingerPrint != encType) {
            return null;
        }

        if(Mode.Memory == getMode()) {
            return this.bSignPriKeyForRecovery;
        }

        File filePri = null;

        File[] iFiles = FileUtil.siblingFiles(filePath);
        for (File iFile: iFiles) {
            String baseFile = FileUtil.parseName(iFile.getName());
            String extensionName = FileUtil.parseExtension(iFile.getName());

            if (CertType.User.getFileNames()[1].compareToIgnoreCase(baseFile) == 0
                    && EncType.FingerPrintRecovery.getExtensionName()[0].compareToIgnoreCase(extensionName) == 0) {
                filePri = iFile;
            }
        }

        byte[] bSignPriKeyForRecovery = null;

        try {
            if (filePri.exists()) {
                bSignPriKeyForRecovery = CertUtil.readFileToByteArray(filePri);
            }
        } catch (Exception e) {}

        return bSignPriKeyForRecovery;
    }

    public byte[] getBSignPriKeyPH() {
        if (EncType.HidingDefaultCert == getEncType()) {
            return bSignPriKeyPH;
        } else {
            return null;
        }
    }

    public Cert getCACert() {
        return this.caCert;
    }

    public String getCRLDP() {
        return this.crlDp;
    }

    public String getCertCPS() {
        return this.certCPS;
    }

    public String getCertPolicy() {
        return this.certPolicy;
    }


	public int getCertType() {
		return certType;
	}

	public String getCertUserNotice() {
        return this.certUserNotice;
    }

    public String getCertValidityNotAfter() {
        return this.certValidityNotAfter;
    }

    public String getCertValidityNotBefore() {
        return this.certValidityNotBefore;
    }

    /**
     * Returns the file's last-modified time in milliseconds, or 0 when the file does not exist. A
     * null name dates filePath itself.
     */
    public long getDateOfFile(String _filename) {

        File f = (_filename == null) ? new File(this.filePath) : new File(this.filePath, _filename);
        if (!f.exists()) return 0;

        return f.lastModified();
    }

    /**
     * getSignPrikeyFilename gives null for any encType other than Default or FingerPrint. For
     * example, HidingDefaultCert reaches getDateOfFile(null) and so reports the time of filePath.
     */
    public long getDateOfSignPrikey() {
        return getDateOfFile(getSignPrikeyFilename());
    }

    public EncType getEncType() {
        return encType;
    }

    public String getFilePath() {
        return filePath;
    }

    void setFilePath(String _filePath) {
        this.filePath = _filePath;
    }

    public long getHCertObj()
    {
    	return hCertObj;
    }

    public String getIssuerDN() {
        return this.issuerDN;
    }

    /**
     * Built from User file name 2 and extension 0, that is "kmCert" and "der".
     */
    public String getKMCertFilename() {
    	CertType type = CertType.User;
    	return FileUtil.makeName(type.fileNames[2], type.extensionNames[0]);
    }


    /**
     * Looks up the index of a "kmPri" file with extension "ccf" via findFileIndex, which applies
     * that method's encType and mode rules.
     */
    public int getKMPriKeyIndexOfUUID() {
        return findFileIndex(CertType.User.getFileNames()[3], EncType.FingerPrint.getExtensionName()[0]);
    }

    /**
     * Two-step name: FileUtil.makeName("kmPri", keyIndex, "ccfb") is then given the suffix "fh".
     * The CCFBPH variant below uses "ph", and the CCFFH and CCFPH variants use "ccf" in the inner
     * step.
     */
    public String getKMPrikeyCCFBFHFilename() {
        return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[3], this.keyIndex, EncType.FingerPrintRecovery.extensionNames[0]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    public String getKMPrikeyCCFBPHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[3], this.keyIndex, EncType.FingerPrintRecovery.extensionNames[0]), EncType.HidingWithPin.extensionNames[0]);
    }

    public String getKMPrikeyCCFFHFilename() {
        return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[3], this.keyIndex, EncType.FingerPrint.extensionNames[0]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    public String getKMPrikeyCCFPHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[3], this.keyIndex, EncType.FingerPrint.extensionNames[0]), EncType.HidingWithPin.extensionNames[0]);
    }

    /**
     * Two-step name without an index: makeName("kmPri", "key") is then given "fh". The PH variant
     * further down uses "ph".
     */
    public String getKMPrikeyFHFilename() {
    	CertType type = CertType.User;
    	return FileUtil.makeName(FileUtil.makeName(type.fileNames[3], type.extensionNames[2]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    /**
     * Default builds from "kmPri" and "key". FingerPrint builds from "kmPri", keyIndex and "ccf".
     * Every other encType falls through the switch and returns null.
     */
    public String getKMPrikeyFilename() {
        String filename = null;
        switch(getEncType()) {
        case Default:{
        	CertType type = CertType.User;
        	filename = FileUtil.makeName(type.fileNames[3], type.extensionNames[2]);
        	break;
        }
        case FingerPrint:{
        	CertType type = CertType.User;
        	filename = FileUtil.makeName(type.fileNames[3], this.keyIndex, type.extensionNames[3]);
        	break;
        }
        }
        return filename;
    }

    public String getKMPrikeyPHFilename() {
        CertType type = CertType.User;
        return FileUtil.makeName(FileUtil.makeName(type.fileNames[3], type.extensionNames[2]), EncType.HidingWithPin.extensionNames[0]);
    }

    /**
     * Built from "kmPri" and "ccfb", without keyIndex, unlike the CCFB names.
     */
    public String getKMPrikeyRecoveryFilename() {
        CertType type = CertType.User;
        return FileUtil.makeName(type.fileNames[3], type.extensionNames[4]);
    }

    public String getKeyUsage() {
        return this.keyUsage;
    }

    public Mode getMode() {
        return mode;
    }

    public String getOCSPAddress() {
        return this.ocspAddress;
    }

    public String getPublicKeyAlgorithm() {
        return this.publicKeyAlgorithm;
    }

    public int getPublicKeyAlgorithmType() {
        return this.publicKeyAlgorithmType;
    }

    public String getPublicKeyInfo() {
        return this.publicKeyInfo;
    }

    public Cert getRootCACert() {
        return this.rootCACert;
    }

    public String getSerial() {
        return this.serial;
    }

    public int getSignAlgType() {
        return this.signAlgType;
    }

    /**
     * Built from User file name 0 and extension 0, that is "signCert" and "der".
     */
    public String getSignCertFilename() {
    	CertType type = CertType.User;
    	return FileUtil.makeName(type.fileNames[0], type.extensionNames[0]);
    }


    /**
     * Looks up the index of a "signPri" file with extension "ccf" via findFileIndex.
     */
    public int getSignPriKeyIndexOfUUID() {
        return findFileIndex(CertType.User.getFileNames()[1], EncType.FingerPrint.getExtensionName()[0]);
    }

    /**
     * Same two-step scheme as the km names but with base "signPri": makeName("signPri", keyIndex,
     * "ccfb") is then given "fh".
     */
    public String getSignPrikeyCCFBFHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[1], this.keyIndex, EncType.FingerPrintRecovery.extensionNames[0]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    public String getSignPrikeyCCFBPHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[1], this.keyIndex, EncType.FingerPrintRecovery.extensionNames[0]), EncType.HidingWithPin.extensionNames[0]);
    }

    public String getSignPrikeyCCFFHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[1], this.keyIndex, EncType.FingerPrint.extensionNames[0]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    public String getSignPrikeyCCFPHFilename() {
    	return FileUtil.makeName(FileUtil.makeName(CertType.User.fileNames[1], this.keyIndex, EncType.FingerPrint.extensionNames[0]), EncType.HidingWithPin.extensionNames[0]);
    }

    /**
     * makeName("signPri", "key") is then given "fh"; getSignPrikeyPHFilename uses "ph" instead.
     */
    public String getSignPrikeyFHFilename() {
    	CertType type = CertType.User;
    	return FileUtil.makeName(FileUtil.makeName(type.fileNames[1], type.extensionNames[2]), EncType.HidingWithFingerPrint.extensionNames[0]);
    }

    /**
     * Default builds from "signPri" and "key". FingerPrint builds from "signPri", keyIndex and
     * "ccf". Any other encType yields null, which getDateOfSignPrikey relies on as described
     * above.
     */
    public String getSignPrikeyFilename() {
        String filename = null;
        switch(getEncType()) {
        case Default:{
        	CertType type = CertType.User;
            filename = FileUtil.makeName(type.fileNames[1], type.extensionNames[2]);
            break;
        }
        case FingerPrint:{
        	CertType type = CertType.User;
            filename = FileUtil.makeName(type.fileNames[1], this.keyIndex, type.extensionNames[3]);
            break;
        }
        }
        return filename;
    }

    public String getSignPrikeyPHFilename() {
        CertType type = CertType.User;
        return FileUtil.makeName(FileUtil.makeName(type.fileNames[1], type.extensionNames[2]), EncType.HidingWithPin.extensionNames[0]);
    }

    /**
     * Built from "signPri" and "ccfb", with no key index.
     */
    public String getSignPrikeyRecoveryFilename() {
        CertType type = CertType.User;
        return FileUtil.makeName(type.fileNames[1], type.extensionNames[4]);
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public String getSubjectAltName() {
        return this.subjectAltName;
    }

    public String getSubjectDN() {
        return this.subjectDN;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public int getTag() {
        return tag;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Returns -1 for Default and Unknown. Memory mode returns the stored keyIndex. File mode scans
     * the neighbouring files and returns FileUtil.parseIndex of the first whose base name and
     * extension both match, ignoring case, or -1 if none match.
     */
    private int findFileIndex(String _fileName, String _extension) {

        if (EncType.FingerPrint != encType &&
            EncType.HidingDefaultCert != encType &&
            EncType.HidingFingerCert != encType ) {
            return -1;
        }

        if (Mode.Memory == getMode()) {
            return this.keyIndex;
        }

        File iFiles[] = FileUtil.siblingFiles(filePath);
        for (File iFile: iFiles) {
            String baseFile = FileUtil.parseName(iFile.getName());
            String extensionName = FileUtil.parseExtension(iFile.getName());
            if (_fileName.compareToIgnoreCase(baseFile) == 0 && _extension.compareToIgnoreCase(extensionName) == 0) {
                return FileUtil.parseIndex(iFile.getName());
            }
        }
        return -1;
    }

    void setBKMCert(byte[] _bkmCert) {
        this.bkmCert = _bkmCert;
    }

    /**
     * Replaces the km certificate bytes with the decoded text and does not touch hCertObj or the
     * parsed attributes.
     */
    public void setBKMCertB64(String _bkmCert) {
        this.bkmCert = CertToolkitMgr.getInstance().utilBase64Decode(_bkmCert);
    }

    void setBSignCert(byte[] _bSignCert) {
        this.bSignCert = _bSignCert;
    }

    /**
     * Only the bytes change. The attribute fields still describe the previous signing certificate
     * until initCert is called again.
     */
    public void setBSignCertB64(String _bSignCert) {
        this.bSignCert = CertToolkitMgr.getInstance().utilBase64Decode(_bSignCert);
    }

    /**
     * Because the parameter type is Cert, this overloads Object.equals rather than overriding it.
     * It is selected only when the argument's static type is Cert.
     */
    public boolean equals(Cert _cert) {

        // OK if (hCertObj equals)
        if ( this == _cert || (this.hCertObj != 0 && this.hCertObj == _cert.hCertObj) ) {
            return true;
        }

        // Otherwise equality needs identical, non-null subject DN strings and the same encType. A
        // FingerPrint copy and a Default copy of one certificate are not equal.
        if (getSubjectDN() != null && _cert.getSubjectDN() != null &&
            getSubjectDN().compareTo(_cert.getSubjectDN()) == 0 &&
            getEncType() == _cert.getEncType()) {
            return true;
        }

        return false;
    }

    void setCACert(Cert _caCert) {
        this.caCert = _caCert;
    }

    public void setTag(int _tag) {
        this.tag = _tag;
    }

    void setRootCACert(Cert _rootCACert) {
        this.rootCACert = _rootCACert;
    }

    /**
     * The handle is also released when the object is collected, if the caller has not already
     * called finalizeCert.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        finalizeCert();
    }

    /**
     * Resetting the handle to 0 makes later calls, including the one from finalize, do nothing.
     */
    public void finalizeCert() throws USToolkitException {
        if (hCertObj != 0) {
            CertToolkitMgr.getInstance().certFinalize(hCertObj);
            hCertObj = 0;
        }
    }

    /**
     * Releases any earlier handle first, so calling this again after a setter swaps the handle
     * instead of holding two. It needs bSignCert to be set beforehand.
     */
    public void initCert() throws USToolkitException {

        finalizeCert();
        hCertObj = CertToolkitMgr.getInstance().certInit(this.bSignCert);

        // Each attribute is read in its own try. One failing lookup leaves only that field
        // unchanged while the rest are still filled.
        try { this.version = CertToolkitMgr.getInstance().certGetVersion(hCertObj); }catch(Exception e){}
        try { this.serial = CertToolkitMgr.getInstance().certGetSerial(hCertObj); }catch(Exception e){}
        try { this.signatureAlgorithm = CertToolkitMgr.getInstance().certGetSignatureAlgorithm(hCertObj); }catch(Exception e){}
        try { this.issuerDN = CertToolkitMgr.getInstance().certGetIssuerDN(hCertObj); }catch(Exception e){}
        try { this.certValidityNotBefore = CertToolkitMgr.getInstance().certGetCertValidityNotBefore(hCertObj); }catch(Exception e){}
        try { this.certValidityNotAfter = CertToolkitMgr.getInstance().certGetCertValidityNotAfter(hCertObj); }catch(Exception e){}
        try { this.subjectDN = CertToolkitMgr.getInstance().certGetSubjectDN(hCertObj); }catch(Exception e){}
        try { this.publicKeyAlgorithm = CertToolkitMgr.getInstance().certGetPublicKeyAlgorithm(hCertObj); }catch(Exception e){}
        try { this.publicKeyInfo = CertToolkitMgr.getInstance().certGetPublicKeyInfo(hCertObj); }catch(Exception e){}
        try { this.subjectAltName = CertToolkitMgr.getInstance().certGetSubjectAltName(hCertObj); }catch(Exception e){}
        try { this.authorityKeyIdentifier = CertToolkitMgr.getInstance().certGetAuthorityKeyIdentifier(hCertObj); }catch(Exception e){}
        try { this.authorityKeyIdentifierInfo = CertToolkitMgr.getInstance().certGetAuthorityKeyIdentifierInfo(hCertObj); }catch(Exception e){}
        try { this.subjectKeyIdentifier = CertToolkitMgr.getInstance().certGetSubjectKeyIdentifier(hCertObj); }catch(Exception e){}
        try { this.keyUsage = CertToolkitMgr.getInstance().certGetKeyUsage(hCertObj); }catch(Exception e){}
        try { this.certPolicy = CertToolkitMgr.getInstance().certGetCertPolicy(hCertObj); }catch(Exception e){}
        try { this.certCPS = CertToolkitMgr.getInstance().certGetCertCPS(hCertObj); }catch(Exception e){}
        try { this.certUserNotice = CertToolkitMgr.getInstance().certGetCertUserNotice(hCertObj); }catch(Exception e){}
        try { this.ocspAddress = CertToolkitMgr.getInstance().certGetOCSPAddress(hCertObj); }catch(Exception e){}
        try { this.authorityInformationAccess = CertToolkitMgr.getInstance().certGetAuthorityInformationAccess(hCertObj); }catch(Exception e){}
        try { this.crlDp = CertToolkitMgr.getInstance().certGetCRLDP(hCertObj); }catch(Exception e){}
        try { this.publicKeyAlgorithmType = CertToolkitMgr.getInstance().certGetPublicKeyAlgorithmType(hCertObj); }catch(Exception e){}
        try { this.signAlgType = CertToolkitMgr.getInstance().certGetSignAlgType(hCertObj); }catch(Exception e){}

        // Runs after parsing. A file path such as ".../signCert.der" becomes its parent directory,
        // so later calls resolve file names relative to that folder, and a second initCert leaves
        // a directory path unchanged.
        if (filePath != null) {
            File f = new File(filePath);
            if (!f.isDirectory()) {
                filePath = f.getParent();
            }
        }
    }

}
