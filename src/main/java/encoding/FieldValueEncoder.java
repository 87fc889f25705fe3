/*
 * Declares one write method per value kind, each keyed by the field's FieldDescriptor. A caller
 * picks the method by the value's static type and passes the skip flag for each field.
 */
package encoding;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/**
 * Writes one field's value; with skipDefault set, a default value (0, false, empty) is left out.
 */
public interface FieldValueEncoder {
    void encodeInt(FieldDescriptor field, int value, boolean skipDefault) throws IOException;

    /**
     * Objects take the same flag; which object values count as empty is decided by the
     * implementation.
     */
    void encodeObject(FieldDescriptor field, Object value, boolean skipDefault) throws IOException;

    void encodeBoolean(FieldDescriptor field, boolean value, boolean skipDefault) throws IOException;

    void encodeLong(FieldDescriptor field, long value, boolean skipDefault) throws IOException;

    void encodeDouble(FieldDescriptor field, double value, boolean skipDefault) throws IOException;

    void encodeFloat(FieldDescriptor field, float value, boolean skipDefault) throws IOException;
}
