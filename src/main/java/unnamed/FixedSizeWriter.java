package unnamed;

/**
 * Writes three 4-byte slots starting at the offset and returns the 12 bytes used.
 */
public class FixedSizeWriter implements BlockWriter
{
    @Override
    public final int process(byte[] buffer, int offset, int length)
    {
        int start = offset;

        WordWriter.writeAt(offset, buffer);
        offset += 4;

        WordWriter.writeAt(offset, buffer);
        offset += 4;

        WordWriter.writeAt(offset, buffer);
        offset += 4;

        return offset - start;
    }
}
