package mivenia;

public final class MiveNiaKt {
    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte invByte(byte value) {
        // XOR with -1 flips all eight bits, so 0x0F becomes 0xF0 and 0 becomes -1; the cast drops
        // the sign-extended high bits.
        byte byteValue = (byte) (value ^ -1);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short invShort(short x) {
        // Widened to int, flipped, then narrowed back; for example 0x00FF becomes 0xFF00.
        short shortValue = (short) (x ^ -1);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte andByte(byte a, byte b) {
        // Byte operands are widened to int before the AND, so the cast back to byte is required.
        byte byteValue = (byte) (a & b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short andShort(short a, short b) {
        short shortValue = (short) (a & b);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte orByte(byte a, byte b) {
        byte byteValue = (byte) (a | b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short orShort(short a, short b) {
        short shortValue = (short) (a | b);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte xorByte(byte a, byte b) {
        // Equal inputs always give 0, and XOR with 0 returns the other operand unchanged.
        byte byteValue = (byte) (a ^ b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short xorShort(short a, short b) {
        short shortValue = (short) (a ^ b);
        return shortValue;
    }
}
