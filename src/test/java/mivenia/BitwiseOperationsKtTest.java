/*
 * Checks that inv, and, or and xor on bytes and shorts keep their results within the operand's
 * width.
 */
package mivenia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitwiseOperationsKtTest {
    @Test
    public void bitOperationsStayInTheirWidth() {
        // Inverting 0x0F gives 0xF0 as a byte, not a sign-extended int.
        assertEquals((byte) 0xF0, BitwiseOperationsKt.inv((byte) 0x0F));
        assertEquals((short) 0xFF00, BitwiseOperationsKt.inv((short) 0x00FF));
        assertEquals((byte) 0x81, BitwiseOperationsKt.and((byte) 0xC1, (byte) 0x81));
        assertEquals((short) 0x0F0F, BitwiseOperationsKt.or((short) 0x0F00, (short) 0x000F));
        assertEquals((byte) 0x7E, BitwiseOperationsKt.xor((byte) 0x81, (byte) 0xFF));
    }
}
