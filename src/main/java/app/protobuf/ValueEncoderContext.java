/*
 * Lets a value encoder write one value, using the descriptor and skipDefault that
 * ProtobufEncoder.encodeObject set just before calling it. Strings are forwarded to encodeObject
 * and booleans to encodeIntField as 1 or 0.
 */
package app.protobuf;

import java.io.IOException;

public final class ValueEncoderContext implements encoders.ValueContext {

    public encoders.FieldDescriptor fieldDescriptor;
    public boolean valueAdded;
    public boolean skipDefault;
    public final ProtobufEncoder encoder;

    public ValueEncoderContext(ProtobufEncoder encoder) {
        this.valueAdded = false;
        this.skipDefault = false;
        this.encoder = encoder;
    }

    @Override
    public final encoders.ValueContext addString(String value) throws IOException {
        // encodeObject clears valueAdded before each use, so a second add during one encode call
        // throws EncodingException instead of writing a duplicate field.
        if (this.valueAdded) {
            throw new encoders.EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueAdded = true;
        this.encoder.encodeObject(this.fieldDescriptor, value, this.skipDefault);
        return this;
    }

    @Override
    public final encoders.ValueContext addBoolean(boolean value) throws IOException {
        if (this.valueAdded) {
            throw new encoders.EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueAdded = true;
        this.encoder.encodeIntField(this.fieldDescriptor, value ? 1 : 0, this.skipDefault);
        return this;
    }

}
