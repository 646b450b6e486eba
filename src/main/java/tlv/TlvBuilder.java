package tlv;

import java.io.ByteArrayOutputStream;

/** A UAF TLV record: 2-byte tag and 2-byte length, little-endian, then the value (added items or nested records). */
public final class TlvBuilder {
    public final int tag;
    private final ByteArrayOutputStream value = new ByteArrayOutputStream();

    public TlvBuilder(int tag) {
        this.tag = tag;
    }

    private void writeHeader(ByteArrayOutputStream out, int t, int len) {
        out.write(t & 0xFF);
        out.write((t >> 8) & 0xFF);
        out.write(len & 0xFF);
        out.write((len >> 8) & 0xFF);
    }

    /** An item with its own tag; a null value is written with length 0. */
    public final void add(byte[] data, int itemTag) {
        int len = data == null ? 0 : data.length;
        writeHeader(value, itemTag, len);
        if (data != null) value.write(data, 0, len);
    }

    /** A 4-byte little-endian integer into the value. */
    public final void addInt(int number) {
        value.write(number & 0xFF);
        value.write((number >> 8) & 0xFF);
        value.write((number >> 16) & 0xFF);
        value.write((number >> 24) & 0xFF);
    }

    public final void addNested(TlvBuilder nested) {
        byte[] bytes = nested.toBytes();
        value.write(bytes, 0, bytes.length);
    }

    public final byte[] toBytes() {
        byte[] body = value.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeHeader(out, tag, body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
