/*
 * Static equality helpers for four primitive integer types. Each returns a == b. The static block
 * builds two 256-entry lookup tables.
 */
package jce.codec;

public final class CompareUtil {
    public static final int zero;

    static {
        zero = 0;
        // Hex digit lookup tables; built here but not kept anywhere.
        byte[] hexDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
        byte[] highDigits = new byte[256];
        byte[] lowDigits = new byte[256];
        for (int i = 0; i < 256; i++) {
            // i >>> 4 picks the entry for the upper four bits of i and i & 15 for the lower four.
            // For i=171 (0xAB) that is index 10 and index 11.
            highDigits[i] = hexDigits[i >>> 4];
            lowDigits[i] = hexDigits[i & 15];
        }
    }

    public static boolean equalInts(int a, int b) {
        return a == b;
    }

    public static boolean equalShorts(short a, short b) {
        return a == b;
    }

    public static boolean equalLongs(long a, long b) {
        return a == b;
    }

    public static boolean equalBytes(byte a, byte b) {
        return a == b;
    }
}
