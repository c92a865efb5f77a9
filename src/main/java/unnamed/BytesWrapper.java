/*
 * Wraps a byte array from ByteArrayHelpers.copy together with a cipher suite, passing false to the
 * base value.
 */
package unnamed;

public class BytesWrapper extends BaseBinaryValue {
    public final byte[] bytes;

    public BytesWrapper(CipherSuite cipherSuite, byte[] bytes) {
        super(false, cipherSuite);
        this.bytes = ByteArrayHelpers.copy(bytes);
    }
}
