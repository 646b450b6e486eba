package app.crypto;

import app.fido.log.Logger;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class FileRegistry {

  public static final String[] encodedStrings;

  public static final String[] decodedStrings;

  public static FileRegistry instance;

  public DataEntry selected;

  public final String tag = FileRegistry.class.getSimpleName();

  public final Vector rootCertificates = new Vector();

  public final Vector caCertificates = new Vector();

  public final Vector userCertificates = new Vector();

  public final Vector otherCertificates = new Vector();

  static {
    final String[] table = new String[54];
    String blob = "";
    int limit = 659;
    int length = '&';
    int key = 76;
    boolean lastBlob = false;
    int start = 0;
    int count = 0;
    // Each blob is a run of length-prefixed entries; the length of the first entry is given here.
    while (true) {
      final char[] chars = blob.substring(start, start + length).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0: mask = 120; break;
          case 1: mask = 15; break;
          case 2: mask = 75; break;
          case 3: mask = 18; break;
          case 4: mask = 107; break;
          case 5: mask = 55; break;
          default: mask = 125;
        }
        chars[pos] = (char) (chars[pos] ^ (mask ^ key));
        pos++;
      } while (pos < chars.length);
      table[count++] = new String(chars);
      final int next = start + length;
      if (next >= limit) {
        if (lastBlob) {
          break;
        }
        blob = "";
        limit = 10;
        length = 3;
        key = 78;
        lastBlob = true;
        start = 0;
        continue;
      }
      length = blob.charAt(next);
      start = next + 1;
    }
    encodedStrings = table;
    decodedStrings = new String[54];
    instance = null;
  }

  /** Decodes an entry of the string table once and caches the result. */
  public static String decodeString(int id, int seed) {
    final int k = (id ^ 0x7D58) & 0xffff;
    final String[] cache = decodedStrings;
    if (cache[k] == null) {
      char[] chars = encodedStrings[k].toCharArray();
      int shift = 0;
      switch (chars[0] & 0xff) {
        case 0x00: shift = 54; break;
        case 0x01: shift = 131; break;
        case 0x02: shift = 234; break;
        case 0x03: shift = 121; break;
        case 0x04: shift = 218; break;
        case 0x05: shift = 147; break;
        case 0x06: shift = 25; break;
        case 0x07: shift = 211; break;
        case 0x08: shift = 52; break;
        case 0x09: shift = 123; break;
        case 0x0A: shift = 103; break;
        case 0x0B: shift = 100; break;
        case 0x0C: shift = 67; break;
        case 0x0D: shift = 165; break;
        case 0x0E: shift = 101; break;
        case 0x0F: shift = 84; break;
        case 0x10: shift = 38; break;
        case 0x11: shift = 55; break;
        case 0x12: shift = 44; break;
        case 0x13: shift = 110; break;
        case 0x14: shift = 72; break;
        case 0x15: shift = 184; break;
        case 0x16: shift = 28; break;
        case 0x17: shift = 63; break;
        case 0x18: shift = 104; break;
        case 0x19: shift = 51; break;
        case 0x1A: shift = 246; break;
        case 0x1B: shift = 249; break;
        case 0x1C: shift = 91; break;
        case 0x1D: shift = 34; break;
        case 0x1E: shift = 185; break;
        case 0x1F: shift = 75; break;
        case 0x20: shift = 90; break;
        case 0x21: shift = 196; break;
        case 0x22: shift = 111; break;
        case 0x23: shift = 78; break;
        case 0x24: shift = 202; break;
        case 0x25: shift = 228; break;
        case 0x26: shift = 69; break;
        case 0x27: shift = 163; break;
        case 0x28: shift = 235; break;
        case 0x29: shift = 178; break;
        case 0x2A: shift = 161; break;
        case 0x2B: shift = 220; break;
        case 0x2C: shift = 24; break;
        case 0x2D: shift = 108; break;
        case 0x2E: shift = 183; break;
        case 0x2F: shift = 156; break;
        case 0x30: shift = 56; break;
        case 0x31: shift = 171; break;
        case 0x32: shift = 168; break;
        case 0x33: shift = 23; break;
        case 0x34: shift = 36; break;
        case 0x35: shift = 13; break;
        case 0x36: shift = 46; break;
        case 0x37: shift = 70; break;
        case 0x38: shift = 10; break;
        case 0x39: shift = 224; break;
        case 0x3A: shift = 201; break;
        case 0x3B: shift = 16; break;
        case 0x3C: shift = 48; break;
        case 0x3D: shift = 158; break;
        case 0x3E: shift = 64; break;
        case 0x3F: shift = 242; break;
        case 0x40: shift = 142; break;
        case 0x41: shift = 65; break;
        case 0x42: shift = 170; break;
        case 0x43: shift = 162; break;
        case 0x44: shift = 127; break;
        case 0x45: shift = 244; break;
        case 0x46: shift = 164; break;
        case 0x47: shift = 222; break;
        case 0x48: shift = 39; break;
        case 0x49: shift = 219; break;
        case 0x4A: shift = 137; break;
        case 0x4B: shift = 12; break;
        case 0x4C: shift = 229; break;
        case 0x4D: shift = 226; break;
        case 0x4E: shift = 37; break;
        case 0x4F: shift = 115; break;
        case 0x50: shift = 146; break;
        case 0x51: shift = 192; break;
        case 0x52: shift = 20; break;
        case 0x53: shift = 132; break;
        case 0x54: shift = 99; break;
        case 0x55: shift = 62; break;
        case 0x56: shift = 240; break;
        case 0x57: shift = 61; break;
        case 0x58: shift = 148; break;
        case 0x59: shift = 157; break;
        case 0x5A: shift = 60; break;
        case 0x5B: shift = 130; break;
        case 0x5C: shift = 144; break;
        case 0x5D: shift = 169; break;
        case 0x5E: shift = 3; break;
        case 0x5F: shift = 152; break;
        case 0x60: shift = 250; break;
        case 0x61: shift = 231; break;
        case 0x62: shift = 118; break;
        case 0x63: shift = 113; break;
        case 0x64: shift = 253; break;
        case 0x65: shift = 30; break;
        case 0x66: shift = 179; break;
        case 0x67: shift = 14; break;
        case 0x68: shift = 66; break;
        case 0x69: shift = 223; break;
        case 0x6A: shift = 47; break;
        case 0x6B: shift = 141; break;
        case 0x6C: shift = 29; break;
        case 0x6D: shift = 194; break;
        case 0x6E: shift = 26; break;
        case 0x6F: shift = 122; break;
        case 0x70: shift = 213; break;
        case 0x71: shift = 209; break;
        case 0x72: shift = 151; break;
        case 0x73: shift = 227; break;
        case 0x74: shift = 40; break;
        case 0x75: shift = 155; break;
        case 0x76: shift = 94; break;
        case 0x77: shift = 167; break;
        case 0x78: shift = 114; break;
        case 0x79: shift = 138; break;
        case 0x7A: shift = 86; break;
        case 0x7B: shift = 32; break;
        case 0x7C: shift = 239; break;
        case 0x7D: shift = 191; break;
        case 0x7E: shift = 105; break;
        case 0x7F: shift = 251; break;
        case 0x80: shift = 150; break;
        case 0x81: shift = 177; break;
        case 0x82: shift = 35; break;
        case 0x83: shift = 22; break;
        case 0x84: shift = 255; break;
        case 0x85: shift = 187; break;
        case 0x86: shift = 175; break;
        case 0x87: shift = 109; break;
        case 0x88: shift = 81; break;
        case 0x89: shift = 208; break;
        case 0x8A: shift = 189; break;
        case 0x8B: shift = 8; break;
        case 0x8C: shift = 98; break;
        case 0x8D: shift = 4; break;
        case 0x8E: shift = 236; break;
        case 0x8F: shift = 19; break;
        case 0x90: shift = 221; break;
        case 0x91: shift = 83; break;
        case 0x92: shift = 197; break;
        case 0x93: shift = 21; break;
        case 0x94: shift = 217; break;
        case 0x95: shift = 106; break;
        case 0x96: shift = 119; break;
        case 0x97: shift = 136; break;
        case 0x98: shift = 254; break;
        case 0x99: shift = 200; break;
        case 0x9A: shift = 160; break;
        case 0x9B: shift = 143; break;
        case 0x9C: shift = 102; break;
        case 0x9D: shift = 205; break;
        case 0x9E: shift = 248; break;
        case 0x9F: shift = 125; break;
        case 0xA0: shift = 154; break;
        case 0xA1: shift = 17; break;
        case 0xA2: shift = 0; break;
        case 0xA3: shift = 172; break;
        case 0xA4: shift = 238; break;
        case 0xA5: shift = 33; break;
        case 0xA6: shift = 153; break;
        case 0xA7: shift = 50; break;
        case 0xA8: shift = 59; break;
        case 0xA9: shift = 166; break;
        case 0xAA: shift = 207; break;
        case 0xAB: shift = 212; break;
        case 0xAC: shift = 133; break;
        case 0xAD: shift = 188; break;
        case 0xAE: shift = 88; break;
        case 0xAF: shift = 193; break;
        case 0xB0: shift = 149; break;
        case 0xB1: shift = 74; break;
        case 0xB2: shift = 129; break;
        case 0xB3: shift = 128; break;
        case 0xB4: shift = 5; break;
        case 0xB5: shift = 204; break;
        case 0xB6: shift = 15; break;
        case 0xB7: shift = 233; break;
        case 0xB8: shift = 42; break;
        case 0xB9: shift = 71; break;
        case 0xBA: shift = 82; break;
        case 0xBB: shift = 245; break;
        case 0xBC: shift = 97; break;
        case 0xBD: shift = 173; break;
        case 0xBE: shift = 225; break;
        case 0xBF: shift = 68; break;
        case 0xC0: shift = 145; break;
        case 0xC1: shift = 216; break;
        case 0xC2: shift = 190; break;
        case 0xC3: shift = 9; break;
        case 0xC4: shift = 195; break;
        case 0xC5: shift = 206; break;
        case 0xC6: shift = 6; break;
        case 0xC7: shift = 18; break;
        case 0xC8: shift = 230; break;
        case 0xC9: shift = 237; break;
        case 0xCA: shift = 252; break;
        case 0xCB: shift = 89; break;
        case 0xCC: shift = 159; break;
        case 0xCD: shift = 182; break;
        case 0xCE: shift = 120; break;
        case 0xCF: shift = 41; break;
        case 0xD0: shift = 57; break;
        case 0xD1: shift = 95; break;
        case 0xD2: shift = 73; break;
        case 0xD3: shift = 80; break;
        case 0xD4: shift = 107; break;
        case 0xD5: shift = 243; break;
        case 0xD6: shift = 2; break;
        case 0xD7: shift = 77; break;
        case 0xD8: shift = 7; break;
        case 0xD9: shift = 186; break;
        case 0xDA: shift = 215; break;
        case 0xDB: shift = 199; break;
        case 0xDC: shift = 241; break;
        case 0xDD: shift = 176; break;
        case 0xDE: shift = 96; break;
        case 0xDF: shift = 126; break;
        case 0xE0: shift = 203; break;
        case 0xE1: shift = 93; break;
        case 0xE2: shift = 49; break;
        case 0xE3: shift = 232; break;
        case 0xE4: shift = 135; break;
        case 0xE5: shift = 180; break;
        case 0xE6: shift = 139; break;
        case 0xE7: shift = 87; break;
        case 0xE8: shift = 45; break;
        case 0xE9: shift = 43; break;
        case 0xEA: shift = 1; break;
        case 0xEB: shift = 181; break;
        case 0xEC: shift = 79; break;
        case 0xED: shift = 116; break;
        case 0xEE: shift = 53; break;
        case 0xEF: shift = 247; break;
        case 0xF0: shift = 174; break;
        case 0xF1: shift = 11; break;
        case 0xF2: shift = 198; break;
        case 0xF3: shift = 210; break;
        case 0xF4: shift = 134; break;
        case 0xF5: shift = 214; break;
        case 0xF6: shift = 85; break;
        case 0xF7: shift = 76; break;
        case 0xF8: shift = 140; break;
        case 0xF9: shift = 31; break;
        case 0xFA: shift = 117; break;
        case 0xFB: shift = 92; break;
        case 0xFC: shift = 58; break;
        case 0xFD: shift = 27; break;
        case 0xFE: shift = 124; break;
        default: shift = 112;
      }
      int fib1 = (seed & 0xFF) - shift;
      if (fib1 < 0) {
        fib1 += 256;
      }
      int fib0 = ((seed & 0xFFFF) >>> 8) - shift;
      if (fib0 < 0) {
        fib0 += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ fib1);
          fib1 = (chars[i] ^ ((fib1 >>> 3) | (fib1 << 5))) & 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ fib0);
          fib0 = (((fib0 << 5) | (fib0 >>> 3)) ^ chars[i]) & 0xFF;
        }
      }
      cache[k] = new String(chars);
    }
    return cache[k];
  }

  public static FileRegistry getInstance() {
    if (instance == null) {
      instance = new FileRegistry();
    }
    return instance;
  }

  public final void addCaCertificate(DataEntry certInfo) {
    CertStore.getInstance().store.addCertificate(certInfo.getPayload());
    caCertificates.addElement(certInfo);
    String authorityKeyId = certInfo.authorityKeyId;
    for (Enumeration<DataEntry> h = rootCertificates.elements(); h.hasMoreElements();) {
      DataEntry cp = h.nextElement();
      if (authorityKeyId.equals(cp.subjectKeyId)) {
        certInfo.child = cp;
      }
    }
    for (Enumeration<DataEntry> j = userCertificates.elements(); j.hasMoreElements();) {
      DataEntry cp2 = j.nextElement();
      if (cp2.authorityKeyId.equals(certInfo.subjectKeyId)) {
        cp2.parent = certInfo;
        cp2.child = certInfo.child;
      }
    }
  }

  public final DataEntry storeUserCertificate(String path, byte[] myCertificate, byte[] signCertificate, byte[] otherCertificate, byte[] extraBytes) {
    DataEntry certInfo = new DataEntry(path, 3);
    certInfo.setPayload(myCertificate);
    if (otherCertificate != null) {
      certInfo.signature = (byte[]) otherCertificate.clone();
    }
    certInfo.loadMetadata();
    String subjectDn = certInfo.subjectDn;
    String folderName = FileIo.folderName(subjectDn, "");
    File file = new File(new StringBuilder().append(path).append(decodeString(32109, -9331)).append(folderName).append(decodeString(32067, 31348)).append(subjectDn).toString());
    certInfo.path = file.getAbsolutePath();
    if (!file.exists()) {
      file.mkdirs();
    } else {
      file.setLastModified(System.currentTimeMillis());
      for (Enumeration<DataEntry> e = userCertificates.elements(); e.hasMoreElements();) {
        DataEntry that = e.nextElement();
        if (that.path.equalsIgnoreCase(file.getAbsolutePath())) {
          userCertificates.removeElement(that);
          break;
        }
      }
    }
    if (signCertificate != null) {
      File myCrtFile = new File(file, decodeString(32080, -28446));
      FileIo.writeBytes(myCrtFile, signCertificate);
    }
    if (myCertificate != null) {
      File liquidLyricsFile = new File(file, decodeString(32126, 29048));
      FileIo.writeBytes(liquidLyricsFile, myCertificate);
    }
    if (extraBytes != null) {
      File qrFile = new File(file, decodeString(32085, -9607));
      FileIo.writeBytes(qrFile, extraBytes);
    }
    if (otherCertificate != null) {
      File signatureFile = new File(file, decodeString(32093, 18559));
      FileIo.writeBytes(signatureFile, otherCertificate);
    }
    String authorityKeyId = certInfo.authorityKeyId;
    DataEntry certInfo2 = null;
    for (Enumeration<DataEntry> g = caCertificates.elements(); g.hasMoreElements();) {
      certInfo2 = g.nextElement();
      if (authorityKeyId.equals(certInfo2.subjectKeyId)) {
        certInfo.parent = certInfo2;
        String issuerAuthorityKeyId = certInfo2.authorityKeyId;
        for (Enumeration<DataEntry> h = rootCertificates.elements(); h.hasMoreElements();) {
          DataEntry that2 = h.nextElement();
          if (issuerAuthorityKeyId.equals(that2.subjectKeyId)) {
            certInfo.child = that2;
            certInfo2.child = that2;
          }
        }
      }
    }
    userCertificates.insertElementAt(certInfo, 0);
    sortUserCertificates();
    return certInfo;
  }

  public final void deleteFirstUserCertificate() {
    try {
      Iterator iterator = userCertificates.iterator();
      if (iterator.hasNext()) {
        DataEntry first = (DataEntry) iterator.next();
        userCertificates.remove(first);
        this.selected = null;
        File file = new File(first.path);
        File[] listFiles = file.listFiles();
        for (int i = 0, length = listFiles.length; i < length; ++i) {
          File file2 = listFiles[i];
          if (file2.delete()) continue;
          throw new IOException(decodeString(32082, -16200));
        }
        if (!file.delete()) {
          throw new IOException(decodeString(32087, 11626));
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public final void load(String absolutePath) {
    if (rootCertificates.isEmpty()) {
      final String[] cardDirectories = new String[] { decodeString(32081, 7000), decodeString(32086, 9154) };
      for (int length = cardDirectories.length, i = 0; i < length; ++i) {
        final String s = cardDirectories[i];
        final File file = new File(absolutePath + s);
        // a failing file ends the scan of its directory
        try {
          final File[] listFiles2 = file.listFiles();
          for (int length3 = listFiles2.length, j = 0; j < length3; ++j) {
            final File file2 = listFiles2[j];
            if (!file2.getName().endsWith(decodeString(32116, 27156)) && !file2.getName().endsWith(decodeString(32083, -27853))) {
              continue;
            }
            final byte[] certificateBytes = FileIo.readBytes(file2);
            final String absolutePath2 = file.getAbsolutePath();
            final DataEntry certInfo = new DataEntry(absolutePath2, 1);
            certInfo.setPayload(certificateBytes);
            certInfo.loadMetadata();
            if (!CertStore.getInstance().store.verifyCertificate(certificateBytes)) {
              throw new Exception(decodeString(32104, 16006));
            }
            rootCertificates.addElement(certInfo);
          }
        } catch (Exception ex) {}
      }
      final File file = new File(absolutePath + decodeString(32123, 31488));
      try {
        if (file.listFiles() != null) {
          final File[] listFiles2 = file.listFiles();
          for (int length3 = listFiles2.length, j = 0; j < length3; ++j) {
            final File file2 = listFiles2[j];
            if (!file2.getName().endsWith(decodeString(32116, 27156)) && !file2.getName().endsWith(decodeString(32083, -27853))) {
              continue;
            }
            if (!file2.getName().contains(decodeString(32112, -30356))) {
              continue;
            }
            final byte[] certificateBytes = FileIo.readBytes(file2);
            final String absolutePath2 = file.getAbsolutePath();
            final DataEntry certInfo = new DataEntry(absolutePath2, 1);
            certInfo.setPayload(certificateBytes);
            certInfo.loadMetadata();
            if (!CertStore.getInstance().store.verifyCertificate(certificateBytes)) {
              throw new Exception(decodeString(32088, 2863));
            }
            rootCertificates.addElement(certInfo);
          }
        }
      } catch (Exception ex2) {}
    }
    if (caCertificates.isEmpty()) {
      final File file5 = new File(absolutePath + decodeString(32117, -11833));
      final File file6 = new File(absolutePath + decodeString(32065, -10689));
      final File file7 = new File(absolutePath + decodeString(32124, 26033));
      try {
        final File[] listFiles5 = file7.listFiles();
        for (int length10 = listFiles5.length, n2 = 0; n2 < length10; ++n2) {
          final File file4 = listFiles5[n2];
          if (file4.equals(file5) || file4.equals(file6) || !file4.isDirectory()) {
            continue;
          }
          final File[] listFiles6 = file4.listFiles();
          for (int length11 = listFiles6.length, n3 = 0; n3 < length11; ++n3) {
            final File file8 = listFiles6[n3];
            if (file8.isDirectory()) {
              continue;
            }
            if (!file8.getName().endsWith(decodeString(32116, 27156)) && !file8.getName().endsWith(decodeString(32083, -27853))) {
              continue;
            }
            try {
              final byte[] certificateBytes3 = FileIo.readBytes(file8);
              CertStore.getInstance().store.addCertificate(certificateBytes3);
              final String absolutePath4 = file4.getAbsolutePath();
              final DataEntry certInfo3 = new DataEntry(absolutePath4, 2);
              certInfo3.setPayload(certificateBytes3);
              certInfo3.loadMetadata();
              caCertificates.addElement(certInfo3);
            } catch (Exception ex5) {}
          }
        }
      } catch (Exception ex6) {}
      final File file9 = new File(absolutePath + decodeString(32121, 23304));
      try {
        final File[] listFiles7 = file9.listFiles();
        for (int length12 = listFiles7.length, n5 = 0; n5 < length12; ++n5) {
          final File file10 = listFiles7[n5];
          if (file10.equals(file9)) {
            continue;
          }
          if (!file10.isDirectory()) {
            continue;
          }
          final File[] listFiles8 = file10.listFiles();
          for (int length13 = listFiles8.length, n6 = 0; n6 < length13; ++n6) {
            final File file11 = listFiles8[n6];
            if (file11.isDirectory()) {
              continue;
            }
            if (!file11.getName().endsWith(decodeString(32119, -16424)) && !file11.getName().endsWith(decodeString(32069, -22597))) {
              continue;
            }
            if (!file11.getName().contains(decodeString(32108, 9181))) {
              continue;
            }
            try {
              final byte[] certificateBytes4 = FileIo.readBytes(file11);
              CertStore.getInstance().store.addCertificate(certificateBytes4);
              final DataEntry certInfo4 = new DataEntry(file10.getAbsolutePath(), 2);
              certInfo4.setPayload(certificateBytes4);
              certInfo4.loadMetadata();
              caCertificates.addElement(certInfo4);
            } catch (Exception ex8) {}
          }
        }
      } catch (Exception ex10) {}
    }
    userCertificates.removeAllElements();
    final String logTag = this.tag;
    final File file13 = new File(absolutePath + decodeString(32094, 2879));
    if (file13.exists()) {
      try {
        final File[] listFiles10 = file13.listFiles();
        for (int length15 = listFiles10.length, n8 = 0; n8 < length15; ++n8) {
          final File file14 = listFiles10[n8];
          final File file2 = new File(file14, decodeString(32125, -21348));
          if (!file2.exists()) {
            continue;
          }
          final Vector<File> vector = new Vector<File>();
          final File[] listFiles11 = file2.listFiles();
          for (int length16 = listFiles11.length, n9 = 0; n9 < length16; ++n9) {
            final File file15 = listFiles11[n9];
            if (file15.isFile()) {
              continue;
            }
            if (vector.contains(file15)) {
              continue;
            }
            vector.addElement(file15);
          }
          for (Enumeration<File> enumeration = vector.elements(); enumeration.hasMoreElements();) {
            DataEntry certInfo5 = null;
            final File file16 = enumeration.nextElement();
            if (file16.isFile()) {
              continue;
            }
            // skip folders that are already registered
            boolean known = false;
            for (Enumeration<DataEntry> registered = userCertificates.elements(); registered.hasMoreElements();) {
              if (file16.getAbsolutePath().equals(registered.nextElement().path)) {
                known = true;
                break;
              }
            }
            if (known) {
              continue;
            }
            final File file17 = new File(file16, decodeString(32068, 5162));
            byte[] certificateBytes6;
            if (file17.exists()) {
              certificateBytes6 = FileIo.readBytes(file17);
            } else {
              certificateBytes6 = null;
            }
            final File file18 = new File(file16, decodeString(32073, 31502));
            byte[] certificateBytes5;
            if (file18.exists()) {
              certificateBytes5 = FileIo.readBytes(file18);
            } else {
              certificateBytes5 = null;
            }
            final String absolutePath5 = file16.getAbsolutePath();
            certInfo5 = new DataEntry(absolutePath5, 3);
            if (certificateBytes6 == null) {
              continue;
            }
            certInfo5.setPayload(certificateBytes6);
            if (certificateBytes5 != null) {
              certInfo5.signature = (byte[]) certificateBytes5.clone();
            }
            certInfo5.loadMetadata();
            userCertificates.addElement(certInfo5);
          }
        }
      } catch (Exception ex13) {
        Logger.error(logTag, ex13.toString());
      }
    }
    this.sortUserCertificates();
    for (Enumeration<DataEntry> elements2 = userCertificates.elements(); elements2.hasMoreElements();) {
      final DataEntry certInfo7 = elements2.nextElement();
      final String authorityKeyId;
      if ((authorityKeyId = certInfo7.authorityKeyId) == null) {
        continue;
      }
      for (Enumeration<DataEntry> elements3 = caCertificates.elements(); elements3.hasMoreElements();) {
        final String subjectKeyId;
        final DataEntry certInfo8 = elements3.nextElement();
        if ((subjectKeyId = certInfo8.subjectKeyId) == null || !authorityKeyId.equals(subjectKeyId)) {
          continue;
        }
        certInfo7.parent = certInfo8;
        final String issuerAuthorityKeyId = certInfo8.authorityKeyId;
        for (Enumeration<DataEntry> g = rootCertificates.elements(); g.hasMoreElements();) {
          final DataEntry certInfo9 = g.nextElement();
          if (issuerAuthorityKeyId.equals(certInfo9.subjectKeyId)) {
            certInfo7.child = certInfo9;
            certInfo8.child = certInfo9;
          }
        }
      }
    }
  }

  public final void removeMissing() {
    final Vector<DataEntry> vector = userCertificates;
    for (Iterator<DataEntry> iterator = vector.iterator(); iterator.hasNext();) {
      final DataEntry certInfo = iterator.next();
      final File file = new File(certInfo.path);
      if (file.exists()) {
        continue;
      }
      iterator.remove();
    }
  }

  public final void sortUserCertificates() {
    String[] array = new String[7];
    final String[] array2 = array;
    array[0] = decodeString(32089, 19181);
    array2[1] = decodeString(32090, 24086);
    array2[2] = decodeString(32107, -6342);
    array2[3] = decodeString(32078, -447);
    array2[4] = decodeString(32122, 31889);
    array2[5] = decodeString(32092, 31817);
    array2[6] = decodeString(32072, -25904);
    final Vector<DataEntry> vector = new Vector<DataEntry>();
    for (int length = array2.length, n = 0; n < length; ++n) {
      final String s = array2[n];
      for (Enumeration<DataEntry> enumeration = userCertificates.elements(); enumeration.hasMoreElements();) {
        DataEntry certInfo;
        if (s.equalsIgnoreCase(FileIo.folderName((certInfo = enumeration.nextElement()).subjectDn, ""))) {
          vector.addElement(certInfo);
        }
      }
    }
    userCertificates.removeAllElements();
    for (Enumeration<DataEntry> elements = vector.elements(); elements.hasMoreElements();) {
      userCertificates.addElement(elements.nextElement());
    }
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
