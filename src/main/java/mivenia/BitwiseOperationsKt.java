/*
 * Bitwise not, and, or and xor for byte and short values. Java promotes each operand to int, so
 * every method computes in int and casts the result back.
 */
package mivenia;

public final class BitwiseOperationsKt {
    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte inv(byte value) {
        // XOR with -1 flips every bit: for 5 the int result is -6, which the cast keeps as byte
        // -6.
        byte byteValue = (byte) (value ^ -1);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short inv(short x) {
        short shortValue = (short) (x ^ -1);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte and(byte a, byte b) {
        // Both operands are sign-extended to int, so the result's upper bits are copies of bit 7
        // and the cast to byte loses nothing.
        byte byteValue = (byte) (a & b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short and(short a, short b) {
        short shortValue = (short) (a & b);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte or(byte a, byte b) {
        byte byteValue = (byte) (a | b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short or(short a, short b) {
        short shortValue = (short) (a | b);
        return shortValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final byte xor(byte a, byte b) {
        byte byteValue = (byte) (a ^ b);
        return byteValue;
    }

    @kotlin.SinceKotlin(version = "1.1")
    @kotlin.internal.InlineOnly
    public static final short xor(short a, short b) {
        short shortValue = (short) (a ^ b);
        return shortValue;
    }
}
