package mivenia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiveNiaKtTest {
    @Test
    public void bitOperationsStayInTheirWidth() {
        assertEquals((byte) 0xF0, MiveNiaKt.invByte((byte) 0x0F));
        assertEquals((short) 0xFF00, MiveNiaKt.invShort((short) 0x00FF));
        assertEquals((byte) 0x81, MiveNiaKt.andByte((byte) 0xC1, (byte) 0x81));
        assertEquals((short) 0x0F0F, MiveNiaKt.orShort((short) 0x0F00, (short) 0x000F));
        assertEquals((byte) 0x7E, MiveNiaKt.xorByte((byte) 0x81, (byte) 0xFF));
    }
}
