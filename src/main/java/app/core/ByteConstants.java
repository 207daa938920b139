/*
 * Gives fixed byte values through static methods, each returning the number in its name; for
 * example, getValue11 returns 11, which SctpCookieChunk uses as its chunk type. getComputedValue
 * instead returns whatever ByteUtils.toByte yields for 0x84, and none of the methods keep state.
 */
package app.core;

public class ByteConstants {

    public static final byte getValue11() {
        return (byte) 11;
    }

    public static final byte getValue10() {
        return (byte) 10;
    }

    public static final byte getValue0() {
        return (byte) 0;
    }

    public static final byte getValue9() {
        return (byte) 9;
    }

    public static final byte getValue4() {
        return (byte) 4;
    }

    public static final byte getValue5() {
        return (byte) 5;
    }

    public static final byte getValue1() {
        return (byte) 1;
    }

    public static final byte getValue2() {
        return (byte) 2;
    }

    public static final byte getValue6() {
        return (byte) 6;
    }

    public static final byte getComputedValue() {
        return ByteUtils.toByte(0x84);
    }

    public static final byte getValue3() {
        return (byte) 3;
    }

    public static final byte getValue7() {
        return (byte) 7;
    }

    public static final byte getValue8() {
        return (byte) 8;
    }

    public static final byte getValue14() {
        return (byte) 14;
    }

}
