/*
 * Decodes the fixed-size body of a close response, keeping only the flags, the last write time and
 * the end-of-file value, which the getters then return. The getters return zero until decode has
 * run. The label and buffer are read only to build the debug log line written after a successful
 * decode.
 */
package unnamed;

public class CloseResponse extends FileStructure implements Readable {
    public static final Logger LOG = LoggerFactory.getLogger(CloseResponse.class);

    public final String label;
    public final byte[] buffer;

    public int flags;
    public long endOfFile;
    public long lastWriteTime;

    public CloseResponse(FileContext context, byte[] buffer, String label) {
        super(context);
        this.buffer = buffer;
        this.label = label;
    }

    @Override
    public final int getBodyLength(int srcIdx, byte[] src) {
        // The response has no variable-length part, so nothing follows the fixed structure.
        return 0;
    }

    @Override
    public final long getEndOfFile() {
        return endOfFile;
    }

    @Override
    public final long getLastWriteTime() {
        return lastWriteTime;
    }

    @Override
    public final int decode(int srcIdx, byte[] src) throws ParseException {
        // The size is checked before any field is read; startIdx stays fixed so the return value
        // is the count of bytes consumed.
        int structureSize = ByteReader.readInt2(srcIdx, src);
        int startIdx = srcIdx;
        if (structureSize != 60) throw new ParseException("Expected structureSize = 60");

        flags = ByteReader.readInt2(srcIdx + 2, src);
        // Skips the size, the flags and the four bytes after them: 8 bytes in all.
        srcIdx += 8;

        // fixed 60-byte body; only flags, last write time and end of file are kept
        ByteReader.readTime(srcIdx, src);
        srcIdx += 8;
        ByteReader.readTime(srcIdx, src);
        srcIdx += 8;

        lastWriteTime = ByteReader.readTime(srcIdx, src);
        srcIdx += 8;

        ByteReader.readTime(srcIdx, src);
        srcIdx += 8;

        // The first 8-byte integer is read and dropped; the second becomes endOfFile.
        ByteReader.readInt8(srcIdx, src);
        srcIdx += 8;
        endOfFile = ByteReader.readInt8(srcIdx, src);
        srcIdx += 8;

        ByteReader.readInt4(srcIdx, src);
        srcIdx += 4;

        if (LOG.isDebugEnabled())
            LOG.debug(TextFormatUtils.concat("Closed ", HexFormatter.toHex(0, buffer, buffer.length), " (", label, ")"));
        // 8 header bytes + four 8-byte times + two 8-byte integers + 4 = 60, the same as the size
        // checked above.
        return srcIdx - startIdx;
    }
}
