/*
 * Keeps one in-memory list of user certificates found under NPKI folders on external storage,
 * along with the current certificate and the last type and usage filter. initCertList clears the
 * list, loadCerts fills it from each USER subfolder, and linkCACerts then attaches the issuing CA
 * and root certificates by DN. addUserCert writes certificate and key files to a folder and puts
 * the entry first, deleteCert removes the entry and its files, and getUserCertList prunes missing
 * and duplicate entries before returning the shared list. The index getters return data only after
 * getCertCount was called with type 3 and usage 16.
 */
package com.fendetra.android.core;

import android.os.Environment;

import com.fendetra.android.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/** 인증서 목록 및 위치 관리 클래스 */
public class CertListMgr {

    private Cert curCert; //현재 인증서 정보
    /**
     * Last type passed to getCertCount; together with certUsage it gates getCertificate and
     * getEncPrivatekey.
     */
    private int certType; // 인증서 분류
    private int certUsage; // 인증서 용도

    /** 해당 클래스의 싱글턴 instance */
    private static CertListMgr instance = null;

    /** 인증서 리스트 */
    private final Vector<Cert> certs = new Vector<Cert>();

    private CertListMgr() {
    }

    /** 해당 디렉터리(인증서 저장 디렉터리)를 찾아서 List로 구성한다. */
    private void loadCerts(String[] medias) {
        for (String media : medias) {
            File fileMPKI = new File(media + "/NPKI");
            try {
                // listFiles returns null when the NPKI folder is missing; the loop then throws,
                // the catch below swallows it, and that medium is skipped. Any failure on one
                // certificate likewise abandons the remaining folders of that medium.
                File[] dirs = fileMPKI.listFiles();
                for (File dir : dirs) {
                    File fileUser = new File(dir, "USER");
                    if (fileUser.exists()) {

                        // Collects each subfolder of USER once; each one becomes a single
                        // certificate entry.
                        Vector<File> userdirs = new Vector<File>();
                        File[] tmp = fileUser.listFiles();
                        for (File value : tmp) {
                            if (value.isFile() == false) {
                                if (!userdirs.contains(value)) {
                                    userdirs.add(userdirs.size(), value);
                                }
                            }
                        }

                        for (File userdir : userdirs) {

                            if (userdir.isFile() == true)
                                continue;

                            // A listed entry with the same absolute path means this folder was
                            // already loaded, so it is not added twice.
                            boolean asIs = false;
                            for (Cert cert : certs) {
                                String path = userdir.getAbsolutePath();
                                if (path.equals(cert.getFilePath())) {
                                    asIs = true;
                                    break;
                                }
                            }

                            if (!asIs) {
                                byte[] bPriKey = null;
                                File file = new File(userdir, "signPri.key");
                                if (file.exists()) {
                                    bPriKey = CertUtil
                                            .readFileToByteArray(file);
                                }
                                byte[] bCert = null;
                                file = new File(userdir, "signCert.der");
                                if (file.exists())
                                    bCert = CertUtil
                                            .readFileToByteArray(file);

                                // The folder path becomes the entry's file path, which pruneCerts
                                // and deleteCert later rely on.
                                Cert cert = new Cert(userdir.getAbsolutePath(), 3);
                                cert.setBSignCert(bCert);
                                cert.initCert();
                                certs.add(cert);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Runs after all media are read so every loaded certificate can be linked.
        linkCACerts(medias);
    }

    /**
     * Reads the root CA and CA certificates kept as .cer/.der files in the NPKI folders named by
     * Cert.CertType, and links each user certificate to the CA that issued it and that CA to its root.
     */
    private void linkCACerts(String[] medias) {
        Vector<Cert> roots = new Vector<Cert>();
        Vector<Cert> cas = new Vector<Cert>();
        for (String media : medias) {
            for (Cert.CertType type : new Cert.CertType[]{Cert.CertType.RootCA, Cert.CertType.CA}) {
                for (String dirName : type.getDirNames()) {
                    File[] files = new File(media + "/NPKI/" + dirName).listFiles();
                    // A missing CA folder is skipped.
                    if (files == null) continue;
                    for (File file : files) {
                        String ext = FileUtil.parseExtension(file.getName());
                        // Only regular files ending in .cer or .der, in any case, are parsed.
                        if (!file.isFile() || ext == null || !(ext.equalsIgnoreCase("cer") || ext.equalsIgnoreCase("der"))) continue;
                        try {
                            Cert caCert = new Cert(type.getCode(), CertUtil.readFileToByteArray(file), null, null, null);
                            // Files that fail to parse are dropped by the catch and ones without a
                            // subject DN are not kept, so getSubjectDN on a kept CA or root is
                            // never null in the matching below.
                            if (caCert.getSubjectDN() != null) {
                                (type == Cert.CertType.RootCA ? roots : cas).add(caCert);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Issuer matching is a case-insensitive string compare of DNs. When several CAs or roots
        // match, the last one set wins; a certificate with no matching CA gets no links.
        for (Cert cert : certs) {
            for (Cert ca : cas) {
                if (ca.getSubjectDN().equalsIgnoreCase(cert.getIssuerDN())) {
                    cert.setCACert(ca);
                    for (Cert root : roots) {
                        if (root.getSubjectDN().equalsIgnoreCase(ca.getIssuerDN())) {
                            cert.setRootCACert(root);
                        }
                    }
                }
            }
        }
    }

    /** 파일이 존재하지 않는 인증서 제거하고, 중복된 인증서 제거한다. */
    private void pruneCerts() {
        //파일이 존재하지 않는 인증서 제거한다.
        Iterator<Cert> it = certs.iterator();
        // Entries whose folder no longer exists are removed through the iterator, which avoids a
        // concurrent modification error.
        while (it.hasNext()) {
            Cert cert = it.next();
            String filePath = cert.getFilePath();
            File f = new File(filePath);
            if (!f.exists()) {
                it.remove();
            }
        }

        //중복된 인증서 제거한다.
        Vector<Cert> tempCert = new Vector<Cert>();
        // Keeps the first entry per subject DN, compared case-insensitively. For example, with a
        // freshly added certificate at index 0 and a loaded one with the same DN at index 3, index
        // 0 survives.
        for (Cert cert : certs) {
            boolean bExist = false;
            String DN = cert.getSubjectDN();

            for (Cert prunedCert : tempCert) {
                String prunedDN = prunedCert.getSubjectDN();
                if (DN.equalsIgnoreCase(prunedDN)) {
                    bExist = true;
                    break;
                }
            }

            if (!bExist) {
                tempCert.add(cert);
            }
        }

        // The shared Vector is refilled in place rather than replaced, so references returned by
        // getUserCertList stay current.
        certs.removeAllElements();
        certs.addAll(tempCert);
    }

    /** 해당 클래스의 instance를 반환한다. */
    public static CertListMgr getInstance() {
        if (instance == null)
            instance = new CertListMgr();
        return instance;
    }

    /** 인증서와 암호화된 개인키를 저장하고 성공 여부를 반환한다. */
    public boolean SaveCertAndEncPrikey(String folderPath, byte[] bCert,
                                        byte[] bEncPriKey) {
        // Any exception from addUserCert, including the path check, yields false; no KM files are
        // written on this path.
        boolean retVal = false;
        try {
            addUserCert(folderPath, bCert, bEncPriKey, null, null);
            retVal = true;
        } catch (Exception e) {
        }

        return retVal;
    }

    /** 인증서와 개인키를 등록하고, 파일로 저장한 후 인증서 정보를 반환한다. KM 인증서/개인키는 있을 때만 저장한다. */
    public Cert addUserCert(String folderPath, byte[] bCert, byte[] bEncPriKey, byte[] bKmCert, byte[] bKmPriKey)
            throws IOException {
        Cert cert = new Cert(folderPath, 3);
        cert.setBSignCert(bCert);
        cert.setBKMCert(bKmCert);
        cert.initCert();

        String subjDn = cert.getSubjectDN();

        // The organization names the folder under NPKI; slashes and backslashes are removed so it
        // stays one path segment.
        String org = CertUtil.parseDN(subjDn, "o");
        if (org != null) {
            org = org.replace("\\", "");
            org = org.replace("/", "");
        }
        // Characters not allowed in file names are removed from the DN, e.g. "cn=a/b" becomes
        // "cn=ab".
        subjDn = subjDn.replace("\\", "");
        subjDn = subjDn.replace("\\", "");
        subjDn = subjDn.replace("/", "");
        subjDn = subjDn.replace(":", "");
        subjDn = subjDn.replace("*", "");
        subjDn = subjDn.replace("?", "");
        subjDn = subjDn.replace("\"", "");
        subjDn = subjDn.replace("<", "");
        subjDn = subjDn.replace(">", "");
        subjDn = subjDn.replace("|", "");

        File dir = new File(folderPath + "/NPKI/" + org + "/USER/" + subjDn);
        // The canonical paths resolve "." and ".." segments: an org of ".." puts dir under
        // folderPath/USER, outside NPKI, so an IOException is thrown before anything is written.
        String basePath = new File(folderPath + "/NPKI").getCanonicalPath();
        if (!dir.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("인증서 저장 경로 오류");
        }
        cert.setFilePath(dir.getAbsolutePath());

        // For an existing folder the older list entry with the same path is dropped so the new one
        // replaces it, and its files are overwritten below.
        if (dir.exists()) {
            dir.setLastModified(System.currentTimeMillis());
            for (Cert cand : certs) {
                if (cand.getFilePath().equalsIgnoreCase(dir.getAbsolutePath())) {
                    certs.remove(cand);
                    break;
                }
            }
        } else {
            dir.mkdirs();
        }

        if (bEncPriKey != null) {
            File file = new File(dir, "signPri.key");
            CertUtil.writeFile(file, bEncPriKey);
        }

        if (bCert != null) {
            File file = new File(dir, "signCert.der");
            CertUtil.writeFile(file, bCert);
        }

        // KM files are written only when both certificate and key are given.
        if (bKmCert != null && bKmPriKey != null) {
            CertUtil.writeFile(new File(dir, "kmCert.der"), bKmCert);
            CertUtil.writeFile(new File(dir, "kmPri.key"), bKmPriKey);
        }

        // At index 0, pruneCerts keeps this entry over older ones with the same DN.
        certs.add(0, cert);

        return cert;
    }

    /** 인증서를 삭제한다. (인증서에 연결된 파일 및 디렉터리 모두 삭제) */
    public void deleteCert(Cert target) throws IOException {
        // Matching is by handle, not by object identity.
        long id = target.getHCertObj();
        for (Cert cert : certs) {
            if (cert.getHCertObj() == id) {
                certs.remove(cert);
                // The current certificate is cleared whichever certificate it was.
                setCurCert(null);

                String filePath = cert.getFilePath();
                File pFile = new File(filePath);
                // Only direct children are deleted; a non-empty subfolder fails to delete and
                // throws. The list entry is already removed by then, so a failure leaves files on
                // disk with no entry.
                File[] childerns = pFile.listFiles();
                for (File child : childerns) {
                    boolean bDeleted = child.delete();
                    if (!bDeleted) {
                        throw new IOException("인증서 파일 삭제 오류");
                    }
                }

                boolean bDeleted = pFile.delete();
                if (!bDeleted) {
                    throw new IOException("인증서 폴더 삭제 오류");
                }
                // Stops at the first match, since the list was changed inside the for-each loop.
                break;
            }
        }
    }

    /** 핸들에 해당하는 인증서를 반환한다. */
    public Cert getCert(long id) {
        for (Cert cert : certs) {
            if (cert.getHCertObj() == id) {
                return cert;
            }
        }
        return null;
    }

    /** 요청한 매개 변수를 기반으로 인증서 리스트 중 조건에 부합하는 인증서 개수를 반환한다. */
    public int getCertCount(int type, int usage) {
        int count = 0;

        // Remembered for getCertificate and getEncPrivatekey.
        certType = type;
        certUsage = usage;

        // Only type 3 is counted; usage 16 and usage 2 both count every entry, and any other pair
        // gives 0.
        if (type == 3) {
            if (usage == 16) {
                count = certs.size();
            } else if (usage == 2) {
                for (Cert cVal : certs) {
                    count++;
                }
            }
        }

        return count;
    }

    /** 주체 DN의 조직(o)이 CrossCert인 인증서 리스트를 찾아서 반환한다. */
    public Vector<Cert> getCertListFendeTra() {
        Vector<Cert> certList = new Vector<Cert>();
        // Goes through getUserCertList, so the list is pruned before filtering.
        Vector<Cert> vList = getUserCertList();
        for (int i = 0; i < vList.size(); i++) {
            Cert cVal = vList.get(i);
            String org = CertUtil.parseDN(cVal.getSubjectDN(), "o");
            if (org.equalsIgnoreCase("FendeTra")) {
                certList.add(cVal);
            }
        }

        return certList;
    }

    /** 매개 변수 index를 certs[]에 대한 인덱스로 적용하여 서명용 인증서를 반환한다. */
    public byte[] getCertificate(int index) {
        // Returns null unless the last getCertCount call used type 3 and usage 16; an index
        // outside certs throws from Vector.get.
        if (certType == 3 && certUsage == 16) {
            return certs.get(index).getBSignCert();
        }

        return null;
    }

    public Cert getCurCert() {
        return curCert;
    }

    /** 매개 변수 index를 certs[]에 대한 인덱스로 적용하여 서명용 개인키를 반환한다. */
    public byte[] getEncPrivatekey(int index) {
        // Same gate as getCertificate; the key comes from the entry at that index.
        if (certType == 3 && certUsage == 16) {
            return certs.get(index).getBSignPriKey();
        }

        return null;
    }

    /** 인증서를 찾을 저장 매체(외장 저장소) 경로 목록을 반환한다. */
    public String[] getMedia() {
        // Only the primary external storage root is searched.
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] r = {sdPath};
        return r;
    }

    /** 매개변수 index를 certs[]에 대한 인덱스로 하여, 인증서를 반환한다. */
    public Cert getUserCert(int index) {
        return certs.get(index);
    }

    /** 현재 디바이스 내 모든 인증서 목록을 반환한다. */
    public Vector<Cert> getUserCertList() {
        try {
            // A pruning failure is swallowed and the list is returned as it stands.
            pruneCerts();
        } catch (Exception e) {
        }
        return certs;
    }

    /** 인증서 리스트를 초기화한다. */
    public void initCertList() {
        // Cleared first so entries from earlier loads or adds are dropped before storage is read
        // again.
        certs.removeAllElements();
        loadCerts(getMedia());
    }

    /** 지정한 저장 위치(root/NPKI)의 인증서로 목록을 다시 구성한다. */
    void initCertList(String root) {
        // Same rebuild as initCertList, but from one given root instead of external storage.
        certs.removeAllElements();
        loadCerts(new String[]{root});
    }

    public void setCurCert(Cert curCert) {
        this.curCert = curCert;
    }
}
