/*
 * Payload holding the array returned by ByteUtils.copyOf for the given data; the superclass
 * receives false and the parameters.
 */
package unnamed;

public class BytesPayload extends Payload
{
    public final byte[] data;

    public BytesPayload(final PayloadParameters parameters, final byte[] rawData){
        super(false, parameters);
        this.data = ByteUtils.copyOf(rawData);
    }
}
