/*
 * Builds a TaggedValue that carries the block number and length. When useDirectCopy is false, the
 * parser's source is read out as bytes and wrapped in an OctetValue with flag 4. Otherwise the
 * content is read as a value vector: a single value is wrapped directly with flag 3, and any other
 * count is turned into a sequence with flag 4.
 */
package unnamed;

import java.io.IOException;

/**
 * Tagged payload whose content is taken either as raw bytes or as a vector of values.
 */
public final class SegmentedPayload extends TaggedPayload
{
    public final boolean useDirectCopy;

    public SegmentedPayload(
        int        blockNumber,
        int              length,
        boolean    useDirectCopy,
        PayloadParser    value)
    {
        super(blockNumber, length, value);
        this.useDirectCopy = useDirectCopy;
    }

    /**
     * Builds the tagged value from the parsed content.
     */
    @Override
    public final EncodableValue buildObject()
        throws IOException
    {
        PayloadParser p = this.value;

        if (!useDirectCopy) {
            // The cast requires the parser's source to be an OctetSource; any other source type
            // throws ClassCastException here.
            OctetSource payload = (OctetSource)p.source;
            byte[] bytes = payload.toByteArray();
            return new TaggedValue(
                4,
                blockNumber,
                length,
                new OctetValue(bytes));
        }


        ValueVector vec = p.readVector();
        // Only a count of exactly 1 takes the direct path. A count of 0 or 2 goes on to the
        // sequence branch with flag 4.
        if (vec.count == 1) {
            return new TaggedValue(
                3,
                blockNumber,
                length,
                vec.get(0));
        }

        return new TaggedValue(
            4,
            blockNumber,
            length,
            SequenceFactory.fromVector(vec));
    }
}
