/*
 * Encodes objects as protobuf wire bytes on the current output stream, taking each field number
 * from the ProtobufTag stored under Protobuf.class in a FieldDescriptor's properties. encodeObject
 * picks a wire format from the value's runtime type: built-in types first, then registered object
 * encoders, then registered value encoders, then enums, and finally the fallback encoder. Nested
 * messages and map entries go through encodeNested, which runs an encoder once into a counting
 * stream to learn the length prefix and again into the real stream. The output field is shared
 * state that encodeNested replaces and restores around each counting pass.
 */
package app.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ProtobufEncoder implements encoders.ObjectEncoderContext {

    /**
     * Tag 1 and tag 2 descriptors named key and value; each keeps an unmodifiable copy of its
     * one-entry properties map, so later changes to the local HashMap cannot reach it.
     */
    public static final encoders.FieldDescriptor KEY_DESCRIPTOR;
    public static final encoders.FieldDescriptor VALUE_DESCRIPTOR;
    public static final defaults.DefaultEncoder NOOP_ENCODER = new defaults.DefaultEncoder(1);
    public static final Charset UTF8_CHARSET;
    /**
     * Both maps are looked up by the exact class from getClass, so a subclass of a registered type
     * does not match its entry.
     */
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    /**
     * Used last, for any object that no other branch of encodeObject handles.
     */
    public final defaults.DefaultEncoder fallbackEncoder;
    /**
     * One context shared by every value-encoder call; encodeObject resets its three fields before
     * each use.
     */
    public final ValueEncoderContext valueContext = new ValueEncoderContext(this);
    /**
     * Not final: encodeNested points it at a counting stream during its first pass and then
     * restores it.
     */
    public OutputStream output;

    static {
        Charset charset = Charset.forName("UTF-8");
        UTF8_CHARSET = charset;
        HashMap map = new HashMap();
        ProtobufTag annotation = new ProtobufTag(1);
        map.put(Protobuf.class, annotation);
        KEY_DESCRIPTOR = new encoders.FieldDescriptor("key", Collections.unmodifiableMap(new HashMap(map)));
        HashMap map2 = new HashMap();
        ProtobufTag annotation2 = new ProtobufTag(2);
        map2.put(Protobuf.class, annotation2);
        VALUE_DESCRIPTOR = new encoders.FieldDescriptor("value", Collections.unmodifiableMap(new HashMap(map2)));
    }

    public ProtobufEncoder(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, defaults.DefaultEncoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Zero is always omitted here, with no skipDefault choice. Shifting the tag left by 3 leaves
     * wire type 0, so tag 2 gives key byte 16.
     */
    @Override
    public final encoders.ObjectEncoderContext addLong(encoders.FieldDescriptor fieldDescriptor, long value) throws IOException {
        if (value != 0L) {
            Protobuf annotation = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
            if (annotation == null) {
                throw new encoders.EncodingException("Field has no @Protobuf config");
            }
            this.writeVarint32(((ProtobufTag) annotation).tag << 3);
            this.writeVarint64(value);
        }
        return this;
    }

    @Override
    public final encoders.ObjectEncoderContext addInt(encoders.FieldDescriptor fieldDescriptor, int value) throws IOException {
        this.encodeIntField(fieldDescriptor, value, true);
        return this;
    }

    @Override
    public final encoders.ObjectEncoderContext addObject(encoders.FieldDescriptor fieldDescriptor, Object value) throws IOException {
        this.encodeObject(fieldDescriptor, value, true);
        return this;
    }

    /**
     * Throws EncodingException when the descriptor lacks a Protobuf entry; the cast assumes that
     * entry is a ProtobufTag.
     */
    public static int getFieldNumber(encoders.FieldDescriptor fieldDescriptor) {
        Protobuf annotation = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (annotation == null) {
            throw new encoders.EncodingException("Field has no @Protobuf config");
        }
        return ((ProtobufTag) annotation).tag;
    }

    // Base-128 varint, low seven bits first.
    public final void writeVarint32(int value) throws IOException {
        // Example: 300 writes 172 (44 plus the continuation bit 128) and then 2. The unsigned
        // shift makes a negative int stop after five bytes.
        while (true) {
            if ((value & -128) == 0) {
                this.output.write(value & 127);
                return;
            } else {
                this.output.write((value & 127) | 128);
                value >>>= 7;
            }
        }
    }

    /**
     * Same loop over 64 bits, so a negative long takes ten bytes; the int cast is harmless because
     * only the low seven bits are kept each round.
     */
    public final void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & -128) == 0) {
                this.output.write(((int) value) & 127);
                return;
            } else {
                this.output.write((((int) value) & 127) | 128);
                value >>>= 7;
            }
        }
    }

    public final void encodeIntField(encoders.FieldDescriptor fieldDescriptor, int value, boolean skipDefault) throws IOException {
        // Collections and value encoders reach here with skipDefault false, so a zero inside them
        // is still written.
        if (skipDefault && value == 0) {
            return;
        }
        Protobuf annotation = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (annotation == null) {
            throw new encoders.EncodingException("Field has no @Protobuf config");
        }
        this.writeVarint32(((ProtobufTag) annotation).tag << 3);
        this.writeVarint32(value);
    }

    public final void encodeObject(encoders.FieldDescriptor fieldDescriptor, Object object, boolean skipDefault) throws IOException {
        // Null is skipped whatever skipDefault says.
        if (object == null) {
            return;
        }
        if (object instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) object;
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            // The key is the field number shifted left 3 with wire type 2 (field 3 gives 26),
            // followed by the UTF-8 byte count and the bytes.
            this.writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF8_CHARSET);
            this.writeVarint32(bytes.length);
            this.output.write(bytes);
            return;
        }
        if (object instanceof Collection) {
            // Each element goes under the same field number with skipDefault false, so zeros and
            // empty strings in a list still appear, and nested collections flatten into this
            // field.
            Iterator iterator2 = ((Collection) object).iterator();
            while (iterator2.hasNext()) {
                this.encodeObject(fieldDescriptor, iterator2.next(), false);
            }
            return;
        }
        if (object instanceof Map) {
            // Each entry becomes its own length-delimited nested message under this field, encoded
            // by NOOP_ENCODER with skipDefault false.
            Iterator iterator3 = ((Map) object).entrySet().iterator();
            while (iterator3.hasNext()) {
                this.encodeNested(NOOP_ENCODER, fieldDescriptor, (Map.Entry) iterator3.next(), false);
            }
            return;
        }
        // Double and Float must be tested before Number, which would turn them into truncated
        // varints. They use fixed little-endian widths with wire types 1 and 5.
        if (object instanceof Double) {
            double doubleValue = (Double) object;
            if (!skipDefault || doubleValue != 0.0) {
                this.writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 1);
                this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
            }
            return;
        }
        if (object instanceof Float) {
            float floatValue = (Float) object;
            if (!skipDefault || floatValue != 0.0f) {
                this.writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 5);
                this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
            }
            return;
        }
        // Remaining Numbers such as Integer or Long are widened to long and written as a varint
        // with wire type 0.
        if (object instanceof Number) {
            long longValue = ((Number) object).longValue();
            if (!skipDefault || longValue != 0) {
                Protobuf annotation = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
                if (annotation == null) {
                    throw new encoders.EncodingException("Field has no @Protobuf config");
                }
                this.writeVarint32(((ProtobufTag) annotation).tag << 3);
                this.writeVarint64(longValue);
            }
            return;
        }
        // true and false become 1 and 0, so false is dropped when skipDefault is set.
        if (object instanceof Boolean) {
            this.encodeIntField(fieldDescriptor, ((Boolean) object).booleanValue() ? 1 : 0, skipDefault);
            return;
        }
        if (object instanceof byte[]) {
            byte[] bytes2 = (byte[]) object;
            if (skipDefault && bytes2.length == 0) {
                return;
            }
            this.writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            this.writeVarint32(bytes2.length);
            this.output.write(bytes2);
            return;
        }
        // A registered object encoder writes a length-prefixed nested message.
        encoders.ObjectEncoder objectEncoder = (encoders.ObjectEncoder) this.objectEncoders.get(object.getClass());
        if (objectEncoder != null) {
            this.encodeNested(objectEncoder, fieldDescriptor, object, skipDefault);
            return;
        }
        encoders.Encoder valueEncoder = (encoders.ValueEncoder) this.valueEncoders.get(object.getClass());
        if (valueEncoder != null) {
            ValueEncoderContext context = this.valueContext;
            // The shared context is reset so the value encoder can add exactly one value under
            // this descriptor with the caller's skipDefault.
            context.valueAdded = false;
            context.fieldDescriptor = fieldDescriptor;
            context.skipDefault = skipDefault;
            valueEncoder.encode(object, context);
            return;
        }
        // Enums always pass skipDefault true, so a number or ordinal of 0 is never written, even
        // inside a collection.
        if (object instanceof ProtoEnum) {
            this.encodeIntField(fieldDescriptor, ((ProtoEnum) object).getNumber(), true);
        } else if (object instanceof Enum) {
            this.encodeIntField(fieldDescriptor, ((Enum) object).ordinal(), true);
        } else {
            this.encodeNested(this.fallbackEncoder, fieldDescriptor, object, skipDefault);
        }
    }

    // First pass only counts the encoded length, second pass writes the bytes.
    public final void encodeNested(encoders.ObjectEncoder objectEncoder, encoders.FieldDescriptor fieldDescriptor, Object object, boolean skipDefault) throws IOException {
        // The counting stream only tallies bytes; its length starts at 0.
        LengthCountingStream byteArrayOutputStream = new LengthCountingStream();
        byteArrayOutputStream.length = 0L;
        long length;
        try {
            OutputStream currentOutput = this.output;
            this.output = byteArrayOutputStream;
            // The finally restores the real stream even when the encoder throws, so later writes
            // never land in the counter.
            try {
                objectEncoder.encode(object, this);
            } finally {
                this.output = currentOutput;
            }
            length = byteArrayOutputStream.length;
        } catch (Throwable th) {
            try {
                byteArrayOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        byteArrayOutputStream.close();
        // An empty nested message is dropped only when skipDefault is set; otherwise a tag with
        // length 0 is written.
        if (skipDefault && length == 0) {
            return;
        }
        this.writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
        this.writeVarint64(length);
        // This second run writes the bytes for real, so the encoder must produce the same output
        // both times or the length prefix will not match.
        objectEncoder.encode(object, this);
    }

}
