package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * String value encoded with tag 22, whose characters can be checked to stay within 0x7F.
 */
public class OctetStringValue
    extends EncodableValue 
{
    public final byte[] data;

    /**
     * Create a string value from a STRING
     * @param string the base string to use.
     * @param validate true to reject characters above 0x7F.
     */
    public OctetStringValue(String string, boolean validate) {
      if (string == null) {
        ArgumentErrors.fail("'string' cannot be null");
        throw null;
      }

      if (validate) {
        for (int i = string.length() - 1; i >= 0; --i) {
          char ch = string.charAt(i);
          if (ch > 0x7F) {
            StringFailures.fail("'string' contains illegal characters");
            throw null;
          }
        }
      }

      this.data = TextCodec.toBytes(string);
    }
    /**
     * basic constructor.
     */
    public OctetStringValue(
        byte[]  data)
    {
        this.data = data;
    }

    @Override
    public final boolean asn1Equals(
        EncodableValue  other)
    {
        if (!(other instanceof OctetStringValue))
        {
            return false;
        }

        OctetStringValue  o = (OctetStringValue)other;

        return Arrays.equals(data, o.data);
    }

    @Override
    public final int hashCode()
    {
        return ByteUtils.hashBytes(data);
    }

    @Override
    public final boolean isConstructed()
    {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag)
    {
        return EncodingOutput.encodedLength(data.length, withTag);
    }

    @Override
    public final void encode(EncodingOutput out, boolean withTag)
        throws IOException
    {
        out.writeEncoded(data, withTag, 22);
    }
    
    @Override
    public final String toString()
    {
      return TextCodec.fromBytes(data);
    }

    /**
     * Create a string value from a STRING without checking its characters.
     * @param string the base string to use.
     */
    public OctetStringValue(String string) {
      this(string, false);
    }
}
