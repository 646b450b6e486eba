package app.strings;

public abstract class ConstantStrings {
    public static final String primaryText;
    public static final String secondaryText;
    public static final String tertiaryText;

    // Decodes the obfuscated string table chunk by chunk.
    static {
        String[] decoded = new String[15];
        String data = "";
        int limit = 188;
        char chunkLength = '\u0004';
        int position = -1;
        int count = 0;
        outer: while (true) {
            int start = position + 1;
            String chunk = data.substring(start, start + chunkLength);
            int key = 43;
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                int pending;
                if (length <= 1) {
                    pending = 1;
                } else {
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        int next = index;
                        while (true) {
                            char ch = chars[index];
                            int slot = next % 7;
                            chars[index] = (char) (ch ^ (key ^ (slot != 0
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 105 : 2 : 101 : 39 : 125 : 34
                                    : 65)));
                            next++;
                            if (key != 0) {
                                break;
                            }
                            index = key;
                        }
                        index = next;
                        pending = 0;
                        continue;
                    }
                    if (length <= index) {
                        String text = new String(chars);
                        int end;
                        if (phase != 0) {
                            int nextCount = count + 1;
                            decoded[count] = text;
                            position = start + chunkLength;
                            if (position < limit) {
                                chunkLength = data.charAt(position);
                                count = nextCount;
                                continue outer;
                            }
                            data = "";
                            limit = 17;
                            chunkLength = '\b';
                            count = nextCount;
                            end = -1;
                        } else {
                            int nextCount = count + 1;
                            decoded[count] = text;
                            end = start + chunkLength;
                            if (end >= limit) {
                                primaryText = decoded[8];
                                tertiaryText = decoded[13];
                                secondaryText = decoded[1];
                                break outer;
                            }
                            chunkLength = data.charAt(end);
                            count = nextCount;
                        }
                        start = end + 1;
                        chunk = data.substring(start, start + chunkLength);
                        key = 5;
                        phase = 0;
                        break;
                    }
                    pending = 1;
                }
            }
        }
    }

}
