/*
 * Checks JceEncoder's byte output value by value. Each field starts with a head byte holding the
 * tag in its high four bits and the type in its low four. encode() writes one value at a tag and
 * returns the bytes, and bytes() turns int literals into a byte array so expected output can be
 * written as unsigned numbers.
 */
package com.braverix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceEncodeException;
import com.qq.taf.jce.JceStruct;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jce.codec.JceEncoder;

import org.junit.Test;

public class JceEncoderTest {

    public static byte[] encode(Object value, int tag) {
        JceEncoder encoder = new JceEncoder();
        encoder.writeObject(value, tag);
        return encoder.toByteArray();
    }

    public static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void headsAndTags() {
        // Tag 1 with type 0 (byte) gives the head 0x10, and tag 14 still fits in the high bits as
        // 0xE0.
        assertArrayEquals(bytes(0x10, 5), encode((byte) 5, 1));
        assertArrayEquals(bytes(0xE0, 5), encode((byte) 5, 14));
        // From tag 15 on, the high bits are all ones and the tag follows in its own byte, so 255
        // is the largest tag that fits.
        assertArrayEquals(bytes(0xF0, 15, 5), encode((byte) 5, 15));
        assertArrayEquals(bytes(0xF0, 255, 5), encode((byte) 5, 255));
        JceEncodeException e = assertThrows(JceEncodeException.class, () -> encode((byte) 5, 256));
        assertEquals("tag is too large: 256", e.getMessage());
        // zero and false take the zero type, with no value bytes
        assertArrayEquals(bytes(0x2C), encode(0, 2));
        assertArrayEquals(bytes(0x2C), encode(false, 2));
        assertArrayEquals(bytes(0x20, 1), encode(true, 2));
    }

    @Test
    public void numbersTakeTheSmallestWidth() {
        // Integers take the narrowest of byte, short, int and long that holds the value, whatever
        // their Java type: short 128 needs type 1, and long 2147483647 still fits type 2.
        assertArrayEquals(bytes(0x00, 127), encode((short) 127, 0));
        assertArrayEquals(bytes(0x01, 0x00, 0x80), encode((short) 128, 0));
        assertArrayEquals(bytes(0x00, 0x80), encode(-128, 0));
        assertArrayEquals(bytes(0x01, 0x7F, 0xFF), encode(32767, 0));
        assertArrayEquals(bytes(0x02, 0x00, 0x00, 0x80, 0x00), encode(32768, 0));
        assertArrayEquals(bytes(0x02, 0x7F, 0xFF, 0xFF, 0xFF), encode(2147483647L, 0));
        assertArrayEquals(bytes(0x03, 0, 0, 0, 0x01, 0, 0, 0, 0), encode(4294967296L, 0));
        // Floats and doubles are written as their big-endian IEEE bits.
        assertArrayEquals(bytes(0x04, 0x3F, 0x80, 0, 0), encode(1.0f, 0));
        assertArrayEquals(bytes(0x05, 0x3F, 0xF0, 0, 0, 0, 0, 0, 0), encode(1.0d, 0));
    }

    @Test
    public void stringsInGbkWithShortAndLongLengths() {
        // Type 6 uses a one-byte length, here the 2 GBK bytes of the character.
        assertArrayEquals(bytes(0x36, 2, 0xCB, 0xAE), encode("水", 3));
        char[] text = new char[300];
        Arrays.fill(text, 'a');
        byte[] longString = encode(new String(text), 0);
        // 300 bytes exceed a one-byte length, so type 7 takes a four-byte length 0x012C: 1 head +
        // 4 length + 300 = 305.
        assertEquals(305, longString.length);
        assertArrayEquals(bytes(0x07, 0, 0, 0x01, 0x2C, 'a'), Arrays.copyOf(longString, 6));
        assertEquals('a', longString[304]);
    }

    @Test
    public void containersAndStructs() {
        // Lists are type 9: the count as an int at tag 0, then each element at tag 0.
        assertArrayEquals(bytes(0x19, 0x00, 2, 0x00, 1, 0x00, 2), encode(Arrays.asList(1, 2), 1));
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("k", 7);
        // Maps are type 8: the count, then each key at tag 0 and each value at tag 1.
        assertArrayEquals(bytes(0x08, 0x00, 1, 0x06, 1, 'k', 0x10, 7), encode(map, 0));
        // byte[] is type 13: a byte-type head at tag 0, the length, then the raw bytes.
        assertArrayEquals(bytes(0x0D, 0x00, 0x00, 2, 9, 8), encode(new byte[]{9, 8}, 0));
        // Other arrays are written like lists, and the element 0 takes the zero type as 0x0C.
        assertArrayEquals(bytes(0x09, 0x00, 2, 0x00, 3, 0x0C), encode(new int[]{3, 0}, 0));
        assertArrayEquals(bytes(0x09, 0x00, 1, 0x06, 1, 'x'), encode(new String[]{"x"}, 0));
        assertArrayEquals(bytes(0x09, 0x00, 1, 0x00, 1), encode(new boolean[]{true}, 0));

        JceStruct struct = new JceStruct() {
            @Override
            public void writeTo(JceEncoder out) {
                out.writeInt(4, 0);
                out.writeString("s", 1);
            }
        };
        // A struct opens with type 10 at its tag (0x2A), writes its fields, and closes with 0x0B,
        // which is type 11 at tag 0.
        assertArrayEquals(bytes(0x2A, 0x00, 4, 0x16, 1, 's', 0x0B), encode(struct, 2));

        // A type the encoder does not handle fails with a JceEncodeException.
        JceEncodeException e = assertThrows(JceEncodeException.class, () -> encode(new Object(), 0));
        assertTrue(e.getMessage().startsWith("write object error: unsupport type."));
    }
}
