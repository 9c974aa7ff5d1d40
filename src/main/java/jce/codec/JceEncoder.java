/*
 * Encodes values into a growing byte buffer as tagged fields. Each field starts with a head
 * holding a four-bit type and a tag, followed by its payload. writeObject sends each value to a
 * typed writer by runtime type. Containers call it again for each element with tag 0, or tag 1 for
 * map values. toByteArray copies out the bytes written so far.
 */
package jce.codec;

import com.qq.taf.jce.JceEncodeException;
import com.qq.taf.jce.JceStruct;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JceEncoder {
    /**
     * ensureCapacity may replace this buffer with a larger one, so other code should read it
     * through the field, not keep its own reference.
     */
    public ByteBuffer bs = ByteBuffer.allocate(128);
    /**
     * The charset writeString uses to turn text into bytes.
     */
    public String charset = "GBK";

    public void writeObject(Object obj, int index) {
        if (obj instanceof Byte) {
            writeByte(((Byte) obj).byteValue(), index);
        } else if (obj instanceof Boolean) {
            writeByte(((Boolean) obj).booleanValue() ? (byte) 1 : (byte) 0, index);
        } else if (obj instanceof Short) {
            writeShort(((Short) obj).shortValue(), index);
        } else if (obj instanceof Integer) {
            writeInt(((Integer) obj).intValue(), index);
        } else if (obj instanceof Long) {
            writeLong(((Long) obj).longValue(), index);
        } else if (obj instanceof Float) {
            float value = ((Float) obj).floatValue();
            // 6 bytes covers a head of up to two bytes plus the four-byte float.
            ensureCapacity(6);
            writeHead((byte) 4, index);
            this.bs.putFloat(value);
        } else if (obj instanceof Double) {
            double value = ((Double) obj).doubleValue();
            ensureCapacity(10);
            writeHead((byte) 5, index);
            this.bs.putDouble(value);
        } else if (obj instanceof String) {
            writeString((String) obj, index);
        } else if (obj instanceof Map) {
            writeMap((Map) obj, index);
        } else if (obj instanceof List) {
            writeCollection((List) obj, index);
        } else if (obj instanceof JceStruct) {
            writeStruct((JceStruct) obj, index);
        } else if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            ensureCapacity(bytes.length + 8);
            writeHead((byte) 13, index);
            // The byte array becomes a type 13 field holding an inner type 0 head with tag 0, the
            // length as an int field, then the raw bytes.
            writeHead((byte) 0, 0);
            writeInt(bytes.length, 0);
            this.bs.put(bytes);
        } else if (obj instanceof boolean[]) {
            boolean[] booleans = (boolean[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(booleans.length, 0);
            // Elements are written as tag-0 fields, so each false becomes a bare zero head of type
            // 12.
            for (boolean b : booleans) {
                writeByte(b ? (byte) 1 : (byte) 0, 0);
            }
        } else if (obj instanceof short[]) {
            short[] shorts = (short[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(shorts.length, 0);
            for (short s : shorts) {
                writeShort(s, 0);
            }
        } else if (obj instanceof int[]) {
            int[] ints = (int[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(ints.length, 0);
            for (int i : ints) {
                writeInt(i, 0);
            }
        } else if (obj instanceof long[]) {
            long[] longs = (long[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(longs.length, 0);
            for (long j : longs) {
                writeLong(j, 0);
            }
        } else if (obj instanceof float[]) {
            float[] floats = (float[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(floats.length, 0);
            for (float f : floats) {
                ensureCapacity(6);
                writeHead((byte) 4, 0);
                this.bs.putFloat(f);
            }
        } else if (obj instanceof double[]) {
            double[] doubles = (double[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(doubles.length, 0);
            for (double d : doubles) {
                ensureCapacity(10);
                writeHead((byte) 5, 0);
                this.bs.putDouble(d);
            }
        } else if (obj.getClass().isArray()) {
            Object[] objects = (Object[]) obj;
            ensureCapacity(8);
            writeHead((byte) 9, index);
            writeInt(objects.length, 0);
            for (Object element : objects) {
                writeObject(element, 0);
            }
        } else if (obj instanceof Collection) {
            writeCollection((Collection) obj, index);
        } else {
            throw new JceEncodeException("write object error: unsupport type. " + obj.getClass());
        }
    }

    public void ensureCapacity(int len) {
        if (this.bs.remaining() < len) {
            // The new capacity is twice the sum of the needed length and the old capacity. For
            // example, a 128-byte buffer needing 6 more bytes becomes 268 bytes. Only bytes up to
            // the old position are copied, and the new position ends right after them.
            ByteBuffer nbs = ByteBuffer.allocate((len + this.bs.capacity()) * 2);
            nbs.put(this.bs.array(), 0, this.bs.position());
            this.bs = nbs;
        }
    }

    public byte[] toByteArray() {
        byte[] bb = new byte[this.bs.position()];
        System.arraycopy(this.bs.array(), 0, bb, 0, this.bs.position());
        return bb;
    }

    public void writeHead(byte type, int tag) {
        if (tag < 15) {
            // For tags 0 to 14 the head is one byte, with the tag in the high nibble and the type
            // in the low nibble. For example, type 2 with tag 3 gives 0x32.
            this.bs.put((byte) (type | (tag << 4)));
        } else if (tag < 256) {
            // A high nibble of 15 marks a two-byte head whose second byte is the tag. For example,
            // type 6 with tag 20 gives 0xF6 and then 0x14.
            this.bs.put((byte) (type | 240));
            this.bs.put((byte) tag);
        } else {
            throw new JceEncodeException("tag is too large: " + tag);
        }
    }

    public void writeByte(byte b, int tag) {
        ensureCapacity(3);
        if (b == 0) {
            // Zero is encoded as a type 12 head with no payload byte.
            writeHead((byte) 12, tag);
            return;
        }
        writeHead((byte) 0, tag);
        this.bs.put(b);
    }

    public void writeShort(short n, int tag) {
        ensureCapacity(4);
        // Values that fit in a byte are written through writeByte. For example, 100 takes one head
        // and one byte, while 1000 takes a type 1 head and two bytes.
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeByte((byte) n, tag);
            return;
        }
        writeHead((byte) 1, tag);
        this.bs.putShort(n);
    }

    public void writeInt(int n, int tag) {
        ensureCapacity(6);
        // Each integer writer moves down to the smallest width that holds the value, so a long of
        // 5 is written as a one-byte field.
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeShort((short) n, tag);
            return;
        }
        writeHead((byte) 2, tag);
        this.bs.putInt(n);
    }

    public void writeLong(long n, int tag) {
        ensureCapacity(10);
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            writeInt((int) n, tag);
            return;
        }
        writeHead((byte) 3, tag);
        this.bs.putLong(n);
    }

    public void writeStruct(JceStruct v, int tag) {
        ensureCapacity(2);
        writeHead((byte) 10, tag);
        // The struct writes its own fields into this encoder between the type 10 start head and
        // the type 11 end head.
        v.writeTo(this);
        ensureCapacity(2);
        writeHead((byte) 11, 0);
    }

    public void writeString(String v, int tag) {
        byte[] data;
        try {
            data = v.getBytes(this.charset);
        } catch (UnsupportedEncodingException e) {
            // If the charset is not supported, the platform default charset is used instead.
            data = v.getBytes();
        }
        ensureCapacity(data.length + 10);
        // A string of up to 255 encoded bytes gets a type 6 head and a one-byte length. A longer
        // string gets a type 7 head and a four-byte length.
        if (data.length > 255) {
            writeHead((byte) 7, tag);
            this.bs.putInt(data.length);
        } else {
            writeHead((byte) 6, tag);
            this.bs.put((byte) data.length);
        }
        this.bs.put(data);
    }

    public <T> void writeCollection(Collection<T> values, int tag) {
        ensureCapacity(8);
        writeHead((byte) 9, tag);
        // A null collection is written as an empty list with a count of 0.
        writeInt(values == null ? 0 : values.size(), 0);
        if (values != null) {
            for (Object o : values) {
                writeObject(o, 0);
            }
        }
    }

    public <K, V> void writeMap(Map<K, V> values, int tag) {
        ensureCapacity(8);
        writeHead((byte) 8, tag);
        writeInt(values == null ? 0 : values.size(), 0);
        if (values != null) {
            for (Map.Entry<K, V> en : values.entrySet()) {
                // Each entry is written as a key with tag 0 followed by its value with tag 1,
                // after the entry count.
                writeObject(en.getKey(), 0);
                writeObject(en.getValue(), 1);
            }
        }
    }
}
