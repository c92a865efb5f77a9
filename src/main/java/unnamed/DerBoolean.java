/*
 * Models a DER BOOLEAN: one content byte, with any nonzero byte counting as true in equality,
 * hashing and text. Shared FALSE (0x00) and TRUE (0xFF) constants cover the canonical encodings.
 */
package unnamed;

import java.io.IOException;

public final class DerBoolean extends DerValue {

    /**
     * Requires exactly one byte. The canonical 0x00 and 0xFF map to the shared constants, while a
     * byte such as 0x01 gets a new instance that still equals TRUE.
     */
    public static DerBoolean fromBytes(byte[] value) {
        if (value.length == 1) {
            switch (value[0]) {
                case (byte) 0x00:
                    return DerBoolean.FALSE;
                case (byte) 0xFF:
                    return DerBoolean.TRUE;
            }
            return new DerBoolean(value[0]);
        }
        Throws.illegalArgument("BOOLEAN value should have 1 byte in it");
        return null;
    }

    public static final DerBoolean FALSE = new DerBoolean((byte) 0x00);
    public static final DerBoolean TRUE  = new DerBoolean((byte) 0xff);

    public final byte value;

    public DerBoolean(final byte value) {
        this.value = value;
    }

    @Override
    public final DerValue inverse() {
        // Returns the canonical constant with the same truth value, not the opposite one; for
        // example, 0x01 yields TRUE.
        return (value != 0) ? DerBoolean.TRUE : DerBoolean.FALSE;
    }

    @Override
    public final boolean asn1Equals(DerValue other) {
        return other instanceof DerBoolean && (value != 0) == (((DerBoolean)other).value != 0);
    }

    @Override
    public final int hashCode() {
        return value != 0 ? 1 : 0;
    }

    @Override
    public final void encode(DerWriter out, boolean withTag) throws IOException  {
        out.writeTag(1, withTag);
        out.writeLength(1);
        // Writes the stored byte as it is, so a 0x01 instance encodes as 0x01, not 0xFF.
        out.writeByte(value);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return DerWriter.lengthOf(1, withTag);
    }

    @Override
    public final String toString() {
        return (value != 0) ? "TRUE" : "FALSE";
    }

}
