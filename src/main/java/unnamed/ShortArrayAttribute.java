/*
 * Holds an array of 16-bit values under attribute id 0x02. It serializes as a 2-byte count
 * followed by 2 bytes per value, and read and write return the number of bytes used.
 */
package unnamed;

public class ShortArrayAttribute implements Attribute, SizedAttribute {
    public int[] values;

    public ShortArrayAttribute(AttributeContext context, int[] values) {
        super();
        this.values = values;
    }

    @Override
    public final int getId() {
        return 0x02;
    }

    @Override
    public final int read(byte[] input, int offset, int length) {
        // Replaces any current values; a count of 3 consumes 2 + 3 × 2 = 8 bytes.
        int len = ByteReader.readShort(offset, input);
        int position = offset + 2;
        values = new int[len];
        for (int i = 0; i < len; i++) {
            values[i] = ByteReader.readShort(position, input);
            position += 2;
        }
        return position - offset;
    }

    @Override
    public final int write(int offset, byte[] to) {
        // A null array is written as a count of 0, which takes 2 bytes.
        long len = values != null ? values.length : 0L;
        ByteReader.writeShort(len, to, offset);
        int position = offset + 2;
        if (values != null) {
            for (int value : values) {
                ByteReader.writeShort(value, to, position);
                position += 2;
            }
        }
        return position - offset;
    }

    @Override
    public final int size() {
        // The 2-byte count and the 2-byte values, as write emits them.
        return 2 + 2 * (values != null ? values.length : 0);
    }

    public ShortArrayAttribute() {}

}
