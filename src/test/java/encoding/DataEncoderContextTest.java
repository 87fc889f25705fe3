/*
 * Checks that DataEncoderContext passes one value per field to its FieldValueEncoder. reset names
 * the field and its skip flag, add hands the value on with both, and a second add before the next
 * reset throws EncodingException. The recorded strings show the order and the flags.
 */
package encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataEncoderContextTest {
    @Test
    public void handsOneValuePerFieldToItsEncoder() throws Exception {
        // Only the int and object methods append "/skip", so each recorded entry also shows which
        // group of methods got the value and with what flag.
        List<String> written = new ArrayList<>();
        DataEncoderContext context = new DataEncoderContext(new FieldValueEncoder() {
            public void encodeInt(FieldDescriptor f, int v, boolean skip) { written.add(f.getName() + "=" + v + "/" + skip); }
            public void encodeObject(FieldDescriptor f, Object v, boolean skip) { written.add(f.getName() + "=" + v + "/" + skip); }
            public void encodeBoolean(FieldDescriptor f, boolean v, boolean skip) { written.add(f.getName() + "=" + v); }
            public void encodeLong(FieldDescriptor f, long v, boolean skip) { written.add(f.getName() + "=" + v); }
            public void encodeDouble(FieldDescriptor f, double v, boolean skip) { written.add(f.getName() + "=" + v); }
            public void encodeFloat(FieldDescriptor f, float v, boolean skip) { written.add(f.getName() + "=" + v); }
        });
        context.reset(FieldDescriptor.of("count"), true);
        context.add(7);
        // The refused second value leaves nothing in the list, as the final assertion shows.
        assertThrows(EncodingException.class, () -> context.add("second"));
        context.reset(FieldDescriptor.of("name"), false);
        context.add("shop");
        // Each value arrives with the flag from its own reset: true for count, false for name.
        assertEquals(List.of("count=7/true", "name=shop/false"), written);
    }
}
