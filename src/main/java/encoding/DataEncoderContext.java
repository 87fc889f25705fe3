package encoding;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * A {@link ValueEncoderContext} that accepts a single value for the current field and passes it
 * on to a {@link FieldValueEncoder}.
 */
public class DataEncoderContext implements ValueEncoderContext {
    /**
     * Every add call forwards to this encoder using the field and skip flag set by the last
     * reset, so reset must run before each field.
     */
    public final FieldValueEncoder objectEncoder;
    public boolean valueEncoded;
    public FieldDescriptor fieldDescriptor;
    public boolean skipDefault;

    public DataEncoderContext(FieldValueEncoder objectEncoder) {
        valueEncoded = false;
        skipDefault = false;
        this.objectEncoder = objectEncoder;
    }

    /** Rejects a second value for the same field. */
    public final void markEncoded() {
        // One value per field: a second add call before reset throws, and the flag stays set, so
        // every later call throws until reset.
        if (valueEncoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        valueEncoded = true;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(int value) throws IOException {
        // The flag is set before encoding, so if the encoder throws, the field still counts as
        // written.
        markEncoded();
        objectEncoder.encodeInt(fieldDescriptor, value, skipDefault);
        return this;
    }

    /** Prepares this context for the next field. */
    public void reset(FieldDescriptor field, boolean skipDefault) {
        // Clearing the flag here is the only way to accept a new value after a previous add call.
        valueEncoded = false;
        this.fieldDescriptor = field;
        this.skipDefault = skipDefault;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(@NonNull byte[] bytes) throws IOException {
        markEncoded();
        objectEncoder.encodeObject(fieldDescriptor, bytes, skipDefault);
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(@Nullable String string) throws IOException {
        markEncoded();
        // A null string is passed on unchanged; the encoder decides what null means for this
        // field.
        objectEncoder.encodeObject(fieldDescriptor, string, skipDefault);
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(boolean value) throws IOException {
        markEncoded();
        objectEncoder.encodeBoolean(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(long value) throws IOException {
        markEncoded();
        objectEncoder.encodeLong(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(double value) throws IOException {
        markEncoded();
        objectEncoder.encodeDouble(fieldDescriptor, value, skipDefault);
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(float value) throws IOException {
        markEncoded();
        objectEncoder.encodeFloat(fieldDescriptor, value, skipDefault);
        return this;
    }
}
