/*
 * Parses a fixed 88-byte file-information block from a byte buffer and keeps its allocation size,
 * end-of-file position and 16-byte file id for the FileSizeInfo getters. When the inherited
 * includeFileId flag is set, writeTo passes the id to a ByteWriter. parseStructure follows an
 * optional chain of stream entries, located from the inherited headerStart, to find how far the
 * block really extends. It returns that many bytes from i. Both size getters return zero until
 * parseStructure has run.
 */
package unnamed;

import java.util.LinkedList;

public class FileStructureReader extends FileStructure implements FileSizeInfo {

    public static final Logger LOG = LoggerFactory.getLogger(FileStructureReader.class);

    public final String fileName;

    // From the structure
    public long allocationSize;
    public long endOfFile;
    /**
     * Filled in place by parseStructure from bytes 64 to 79 of the block; the array itself is
     * never replaced.
     */
    public final byte[] fileId = new byte[16];


    public FileStructureReader(FileContext fileContext, String fileName) {
        super(fileContext);

        // Save the filename
        this.fileName = fileName;
    }

    @Override
    public final int getPadding(int offset, byte[] buffer) {
        return 0;
    }

    @Override
    public final void writeTo(StructureWriter writer) {

        // Write the id
        if (this.includeFileId && writer instanceof ByteWriter) {
            ((ByteWriter)writer).setFileId(this.fileId);
        }

        // The id is handed to the writer before the inherited write runs.
        super.writeTo(writer);
    }

    @Override
    public final int parseStructure(int i, byte[] buffer) throws StructureParseException {
        // At least 88 bytes must remain from i, and a negative i is rejected. Example: a 100-byte
        // buffer with i = 20 leaves 80 bytes, so this throws.
        if (i < 0 || buffer.length - i < 88) throw new StructureParseException("Structure exceeds buffer");
        // The two-byte size field at the start of the block must equal 89.
        if (ByteReader.readInt2(i, buffer) != 89) throw new StructureParseException("Structure size is not 89");

        byte fileType = buffer[i + 2];
        byte typeFlags = buffer[i + 3];

        int creationTime = ByteReader.readInt4(i + 4, buffer);

        final long lastAccessTime = ByteReader.readTime(i + 8, buffer);
        final long lastModificationTime = ByteReader.readTime(i + 16, buffer);
        this.allocationSize = ByteReader.readTime(i + 24, buffer);
        final long systemReportedSize = ByteReader.readTime(i + 32, buffer);
        final long fileAttributes = ByteReader.readInt8(i + 40, buffer);
        this.endOfFile = ByteReader.readInt8(i + 48, buffer);

        final int deviceType = ByteReader.readInt4(i + 56, buffer);

        // Copy the fileId
        System.arraycopy(buffer, i + 64, this.fileId, 0, 16);

        final int streamInfoOffset = ByteReader.readInt4(i + 80, buffer);
        final int streamInfoLength = ByteReader.readInt4(i + 84, buffer);
        int endOfStructure = i + 88;

        // Have streams ?
        if (streamInfoOffset > 0 && streamInfoLength > 0) {

            final LinkedList<StreamEntry> streams = new LinkedList<>();
            // The first entry is found relative to headerStart, not to i; each later entry is
            // found relative to the current one.
            int streamOffset = this.headerStart + streamInfoOffset;

            // Each entry has a 16-byte header: the next-entry offset at 0, key offset and length
            // at 4 and 6, value offset at 10 and value length at 12. Key and value offsets count
            // from the entry start, and the whole header must fit before any field is read.
            for (;;) {

                // Stream structure
                if (streamOffset < 0 || streamOffset > buffer.length - 16) {
                    throw new StructureParseException("Stream entry exceeds buffer");
                }
                final int nextStreamOffset = ByteReader.readInt4(streamOffset, buffer);
                final int key = ByteReader.readInt2(streamOffset + 4, buffer);
                final int keyLength = ByteReader.readInt2(streamOffset + 6, buffer);
                final int value = ByteReader.readInt2(streamOffset + 10, buffer);
                final int valueLength = ByteReader.readInt4(streamOffset + 12, buffer);

                // Key and value ranges must lie inside the buffer before anything is copied from
                // them.
                if (!isWithinBuffer(streamOffset, key, keyLength, buffer)
                        || !isWithinBuffer(streamOffset, value, valueLength, buffer)) {
                    throw new StructureParseException("Stream data exceeds buffer");
                }

                // Copy key
                byte[] keyBytes = new byte[keyLength];
                System.arraycopy(buffer, streamOffset + key, keyBytes, 0, keyLength);

                // Extend the end of the structure past this stream
                int estimatedEndOfStructure = Math.max(streamOffset + 16,
                        streamOffset + key + keyLength);
                estimatedEndOfStructure = Math.max(estimatedEndOfStructure,
                        streamOffset + value + valueLength);
                // endOfStructure grows to the farthest byte reached by any entry header, key or
                // value. Example: with i = 0, an entry at 120 whose value sits at offset 16 with
                // length 40 reaches 176, so the method returns 176 instead of 88.
                endOfStructure = Math.max(endOfStructure, estimatedEndOfStructure);

                // Move up the chain
                if (nextStreamOffset > 0) {
                    streamOffset += nextStreamOffset;
                } else {
                    break;
                }
            }

            final StreamEntry[] streamArray = streams.toArray(new StreamEntry[0]);
        }

        // Debug
        if (LOG.isDebugEnabled()) {
            LOG.debug("Opened " + this.fileName + ": " + HexFormatter.toHexString(0, this.fileId, this.fileId.length));
        }

        // Number of bytes consumed
        return endOfStructure - i;
    }

    /**
     * The start is computed as a long, so a large base plus offset cannot wrap around int range.
     * Negative offsets or lengths, or a range ending past the buffer, give false.
     */
    private static boolean isWithinBuffer(int base, int offset, int length, byte[] buffer) {
        long start = (long) base + offset;
        return offset >= 0 && length >= 0 && start >= 0 && start + length <= buffer.length;
    }

    @Override
    public final long getAllocationSize() {
        return this.allocationSize;
    }

    @Override
    public final long getEndOfFile() {
        return this.endOfFile;
    }
}
