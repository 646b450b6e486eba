package app.fido.log;

import java.io.File;

public abstract class FileListing {

    /**
     * Lists files in the directory at the given path.
     * If the path is a file, lists files in its parent directory.
     *
     * @param path directory or file path
     * @return array of File objects, or null
     */
    public static File[] listFilesAt(String path) {
        if (path == null || path.length() <= 0) return null;

        File file = new File(path);
        if (!file.exists()) return null;

        if (file.isDirectory()) {
            return file.listFiles();
        }
        if (!file.isDirectory()) {
            File parent = file.getParentFile();
            if (parent == null) return null;
            return parent.listFiles();
        }

        return null;
    }

    /**
     * Returns the last token of the input split by the decoded delimiter.
     *
     * @param input string to tokenize
     * @return last token, or null
     */
    public static String lastToken(String input) {
        String[] parts = splitByDelimiter(input);
        if (parts == null || parts.length <= 0) return null;
        return parts[parts.length - 1];
    }

    public static String[] splitByDelimiter(String input) {
        String[] cache = delimiterCache;
        if (cache[1] == null) {
            String raw = decodedStrings[1];
            char[] buf = raw.toCharArray();
            char k1 = buf[0];
            int decoded;
            switch (k1 & 0xFF) {
                case 0:   decoded = 75;  break;
                case 1:   decoded = 149; break;
                case 2:   decoded = 6;   break;
                case 3:   decoded = 229; break;
                case 4:   decoded = 192; break;
                case 5:   decoded = 154; break;
                case 6:   decoded = 27;  break;
                case 7:   decoded = 145; break;
                case 8:   decoded = 44;  break;
                case 9:   decoded = 69;  break;
                case 10:  decoded = 215; break;
                case 11:  decoded = 165; break;
                case 12:  decoded = 216; break;
                case 13:  decoded = 207; break;
                case 14:  decoded = 133; break;
                case 15:  decoded = 223; break;
                case 16:  decoded = 224; break;
                case 17:  decoded = 194; break;
                case 18:  decoded = 42;  break;
                case 19:  decoded = 102; break;
                case 20:  decoded = 40;  break;
                case 21:  decoded = 92;  break;
                case 22:  decoded = 125; break;
                case 23:  decoded = 14;  break;
                case 24:  decoded = 137; break;
                case 25:  decoded = 30;  break;
                case 26:  decoded = 202; break;
                case 27:  decoded = 65;  break;
                case 28:  decoded = 41;  break;
                case 29:  decoded = 197; break;
                case 30:  decoded = 245; break;
                case 31:  decoded = 0;   break;
                case 32:  decoded = 72;  break;
                case 33:  decoded = 8;   break;
                case 34:  decoded = 89;  break;
                case 35:  decoded = 84;  break;
                case 36:  decoded = 3;   break;
                case 37:  decoded = 15;  break;
                case 38:  decoded = 123; break;
                case 39:  decoded = 214; break;
                case 40:  decoded = 111; break;
                case 41:  decoded = 22;  break;
                case 42:  decoded = 66;  break;
                case 43:  decoded = 106; break;
                case 44:  decoded = 26;  break;
                case 45:  decoded = 235; break;
                case 46:  decoded = 62;  break;
                case 47:  decoded = 179; break;
                case 48:  decoded = 98;  break;
                case 49:  decoded = 183; break;
                case 50:  decoded = 159; break;
                case 51:  decoded = 29;  break;
                case 52:  decoded = 143; break;
                case 53:  decoded = 172; break;
                case 54:  decoded = 85;  break;
                case 55:  decoded = 119; break;
                case 56:  decoded = 87;  break;
                case 57:  decoded = 233; break;
                case 58:  decoded = 162; break;
                case 59:  decoded = 10;  break;
                case 60:  decoded = 67;  break;
                case 61:  decoded = 148; break;
                case 62:  decoded = 31;  break;
                case 63:  decoded = 184; break;
                case 64:  decoded = 250; break;
                case 65:  decoded = 243; break;
                case 66:  decoded = 169; break;
                case 67:  decoded = 25;  break;
                case 68:  decoded = 239; break;
                case 69:  decoded = 4;   break;
                case 70:  decoded = 19;  break;
                case 71:  decoded = 2;   break;
                case 72:  decoded = 196; break;
                case 73:  decoded = 118; break;
                case 74:  decoded = 124; break;
                case 75:  decoded = 28;  break;
                case 76:  decoded = 11;  break;
                case 77:  decoded = 16;  break;
                case 78:  decoded = 5;   break;
                case 79:  decoded = 182; break;
                case 80:  decoded = 60;  break;
                case 81:  decoded = 226; break;
                case 82:  decoded = 199; break;
                case 83:  decoded = 80;  break;
                case 84:  decoded = 203; break;
                case 85:  decoded = 147; break;
                case 86:  decoded = 105; break;
                case 87:  decoded = 168; break;
                case 88:  decoded = 95;  break;
                case 89:  decoded = 122; break;
                case 90:  decoded = 247; break;
                case 91:  decoded = 48;  break;
                case 92:  decoded = 151; break;
                case 93:  decoded = 141; break;
                case 94:  decoded = 220; break;
                case 95:  decoded = 227; break;
                case 96:  decoded = 163; break;
                case 97:  decoded = 88;  break;
                case 98:  decoded = 249; break;
                case 99:  decoded = 205; break;
                case 100: decoded = 74;  break;
                case 101: decoded = 99;  break;
                case 102: decoded = 96;  break;
                case 103: decoded = 21;  break;
                case 104: decoded = 23;  break;
                case 105: decoded = 100; break;
                case 106: decoded = 252; break;
                case 107: decoded = 251; break;
                case 108: decoded = 142; break;
                case 109: decoded = 225; break;
                case 110: decoded = 116; break;
                case 111: decoded = 219; break;
                case 112: decoded = 79;  break;
                case 113: decoded = 64;  break;
                case 114: decoded = 157; break;
                case 115: decoded = 210; break;
                case 116: decoded = 68;  break;
                case 117: decoded = 244; break;
                case 118: decoded = 134; break;
                case 119: decoded = 255; break;
                case 120: decoded = 175; break;
                case 121: decoded = 201; break;
                case 122: decoded = 146; break;
                case 123: decoded = 91;  break;
                case 124: decoded = 20;  break;
                case 125: decoded = 82;  break;
                case 126: decoded = 186; break;
                case 127: decoded = 195; break;
                case 128: decoded = 127; break;
                case 129: decoded = 248; break;
                case 130: decoded = 209; break;
                case 131: decoded = 59;  break;
                case 132: decoded = 33;  break;
                case 133: decoded = 144; break;
                case 134: decoded = 36;  break;
                case 135: decoded = 185; break;
                case 136: decoded = 153; break;
                case 137: decoded = 160; break;
                case 138: decoded = 77;  break;
                case 139: decoded = 71;  break;
                case 140: decoded = 204; break;
                case 141: decoded = 176; break;
                case 142: decoded = 76;  break;
                case 143: decoded = 63;  break;
                case 144: decoded = 166; break;
                case 145: decoded = 115; break;
                case 146: decoded = 49;  break;
                case 147: decoded = 193; break;
                case 148: decoded = 83;  break;
                case 149: decoded = 140; break;
                case 150: decoded = 114; break;
                case 151: decoded = 109; break;
                case 152: decoded = 164; break;
                case 153: decoded = 132; break;
                case 154: decoded = 17;  break;
                case 155: decoded = 93;  break;
                case 156: decoded = 104; break;
                case 157: decoded = 108; break;
                case 158: decoded = 130; break;
                case 159: decoded = 231; break;
                case 160: decoded = 152; break;
                case 161: decoded = 13;  break;
                case 162: decoded = 180; break;
                case 163: decoded = 110; break;
                case 164: decoded = 120; break;
                case 165: decoded = 200; break;
                case 166: decoded = 131; break;
                case 167: decoded = 61;  break;
                case 168: decoded = 218; break;
                case 169: decoded = 54;  break;
                case 170: decoded = 254; break;
                case 171: decoded = 139; break;
                case 172: decoded = 86;  break;
                case 173: decoded = 240; break;
                case 174: decoded = 70;  break;
                case 175: decoded = 221; break;
                case 176: decoded = 9;   break;
                case 177: decoded = 51;  break;
                case 178: decoded = 238; break;
                case 179: decoded = 34;  break;
                case 180: decoded = 237; break;
                case 181: decoded = 45;  break;
                case 182: decoded = 188; break;
                case 183: decoded = 121; break;
                case 184: decoded = 1;   break;
                case 185: decoded = 191; break;
                case 186: decoded = 234; break;
                case 187: decoded = 217; break;
                case 188: decoded = 212; break;
                case 189: decoded = 81;  break;
                case 190: decoded = 174; break;
                case 191: decoded = 173; break;
                case 192: decoded = 90;  break;
                case 193: decoded = 213; break;
                case 194: decoded = 52;  break;
                case 195: decoded = 38;  break;
                case 196: decoded = 190; break;
                case 197: decoded = 158; break;
                case 198: decoded = 208; break;
                case 199: decoded = 32;  break;
                case 200: decoded = 161; break;
                case 201: decoded = 156; break;
                case 202: decoded = 47;  break;
                case 203: decoded = 232; break;
                case 204: decoded = 56;  break;
                case 205: decoded = 12;  break;
                case 206: decoded = 198; break;
                case 207: decoded = 103; break;
                case 208: decoded = 113; break;
                case 209: decoded = 53;  break;
                case 210: decoded = 78;  break;
                case 211: decoded = 228; break;
                case 212: decoded = 55;  break;
                case 213: decoded = 189; break;
                case 214: decoded = 73;  break;
                case 215: decoded = 177; break;
                case 216: decoded = 241; break;
                case 217: decoded = 155; break;
                case 218: decoded = 18;  break;
                case 219: decoded = 35;  break;
                case 220: decoded = 128; break;
                case 221: decoded = 171; break;
                case 222: decoded = 107; break;
                case 223: decoded = 43;  break;
                case 224: decoded = 178; break;
                case 225: decoded = 101; break;
                case 226: decoded = 230; break;
                case 227: decoded = 57;  break;
                case 228: decoded = 129; break;
                case 229: decoded = 117; break;
                case 230: decoded = 97;  break;
                case 231: decoded = 7;   break;
                case 232: decoded = 253; break;
                case 233: decoded = 222; break;
                case 234: decoded = 236; break;
                case 235: decoded = 167; break;
                case 236: decoded = 206; break;
                case 237: decoded = 24;  break;
                case 238: decoded = 126; break;
                case 239: decoded = 138; break;
                case 240: decoded = 211; break;
                case 241: decoded = 135; break;
                case 242: decoded = 246; break;
                case 243: decoded = 112; break;
                case 244: decoded = 136; break;
                case 245: decoded = 94;  break;
                case 246: decoded = 46;  break;
                case 247: decoded = 50;  break;
                case 248: decoded = 170; break;
                case 249: decoded = 242; break;
                case 250: decoded = 181; break;
                case 251: decoded = 150; break;
                case 252: decoded = 58;  break;
                case 253: decoded = 187; break;
                case 254: decoded = 39;  break;
                case 255: decoded = 37;  break;
                default:  decoded = 37;  break;
            }
            int key1 = 128 - decoded;
            if (key1 < 0) key1 = 384 - decoded;
            int key2 = 172 - decoded;
            if (key2 < 0) key2 = 428 - decoded;
            // even and odd positions each use their own rolling key
            int i = 0;
            while (i < buf.length) {
                if (i % 2 == 0) {
                    char c = buf[i];
                    char ciphered = (char)(key1 ^ c);
                    buf[i] = ciphered;
                    key1 = (ciphered ^ (key1 << 5 | key1 >>> 3)) & 0xFF;
                } else {
                    char c = buf[i];
                    char ciphered = (char)(key2 ^ c);
                    buf[i] = ciphered;
                    key2 = (ciphered ^ (key2 << 5 | key2 >>> 3)) & 0xFF;
                }
                i++;
            }
            cache[1] = new String(buf);
        }
        return input.split(cache[1]);
    }

    public static final String[] decodedStrings;
    public static final String[] delimiterCache;

    static {
        String[] decoded = new String[3];
        char chunkLength = '\b';
        int pos = -1;
        int index = 0;
        while (true) {
            int start = pos + 1;
            char[] chars = ""
                    .substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int i = 0;
            // a chunk of at most one char still has its first char decoded
            boolean decodeFirst = length <= 1;
            while (decodeFirst || i < length) {
                decodeFirst = false;
                int kb;
                switch (i % 7) {
                    case 0: kb = 0x59; break;
                    case 1: kb = 0x27; break;
                    case 2: kb = 0x07; break;
                    case 3: kb = 0x1F; break;
                    case 4: kb = 0x1A; break;
                    case 5: kb = 0x58; break;
                    default: kb = 0x27; break;
                }
                chars[i] = (char) (chars[i] ^ (0x23 ^ kb));
                i++;
            }
            decoded[index++] = new String(chars);
            pos = start + chunkLength;
            if (pos >= 20) break;
            chunkLength = "".charAt(pos);
        }
        decodedStrings = decoded;
        delimiterCache = new String[3];
    }
}
