/*
 * Encodes an EAN-13 number into a 95-element boolean module array. Input of 12 digits gets a
 * computed checksum, 13 digits must already pass the checksum test, and any other length is
 * rejected. The first digit is never drawn itself; it only picks the parity of each left digit.
 * Start guard, six left digits, middle pattern, six right digits and end guard are then written in
 * order.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class Ean13Writer extends OneDimensionalCodeWriter {

    public Ean13Writer() {
    }

    @Override
    public final Collection<BarcodeFormat> getSupportedFormats() {
        return Collections.singleton(BarcodeFormat.EAN_13);
    }

    @Override
    public final boolean[] encode(String contents) {
        String toEncode;
        int length = contents.length();
        if (length == 12) {
            try {
                // The loops below read 13 characters, so the result must hold the computed check
                // digit together with the 12 given digits.
                toEncode = TextFormatUtils.format(Ean13Tables.computeChecksum(contents), contents);
            } catch (ChecksumException ise) {
                throw new IllegalArgumentException(ise);
            }
        } else if (length != 13) {
            SimpleObjectConstructor.throwIllegalArgument(TextFormatUtils.format(length, "Requested contents should be 12 or 13 digits long, but got "));
            return null;
        } else {
            try {
                if (Ean13Tables.checksumValid(contents)) {
                    toEncode = contents;
                } else {
                    throw new IllegalArgumentException("Contents do not pass checksum");
                }
            } catch (ChecksumException e) {
                SimpleObjectConstructor.throwIllegalArgument("Illegal contents");
                return null;
            }
        }
        // Character.digit returns -1 for a non-digit, which would index outside the pattern tables
        // below.
        EncoderUtils.checkNumeric(toEncode);
        int firstDigit = Character.digit(toEncode.charAt(0), 10);
        // Bit (6 - i) of this parity word decides whether digit i uses the second half of
        // LEFT_PATTERNS; for example, at i = 1 bit 5 is tested, and if it is set a digit 7 reads
        // LEFT_PATTERNS[17].
        int parities = FirstDigitTables.FIRST_DIGIT_PARITY[firstDigit];
        boolean[] result = new boolean[95];
        // Each appendPattern call returns how many positions it filled, and that count advances
        // the write position.
        int pos = 0 + EncoderUtils.appendPattern(result, 0, Ean13Tables.GUARD_PATTERN, true);
        for (int i = 1; i <= 6; i++) {
            int digit = Character.digit(toEncode.charAt(i), 10);
            if (((parities >> (6 - i)) & 1) == 1) {
                digit += 10;
            }
            pos += EncoderUtils.appendPattern(result, pos, Ean13Tables.LEFT_PATTERNS[digit], false);
        }
        // Right digits continue after the middle pattern and take RIGHT_PATTERNS directly, with no
        // parity choice.
        int rightPos = pos + EncoderUtils.appendPattern(result, pos, Ean13Tables.MIDDLE_PATTERN, false);
        for (int i = 7; i <= 12; i++) {
            rightPos += EncoderUtils.appendPattern(result, rightPos, Ean13Tables.RIGHT_PATTERNS[Character.digit(toEncode.charAt(i), 10)], true);
        }
        EncoderUtils.appendPattern(result, rightPos, Ean13Tables.GUARD_PATTERN, true);
        return result;
    }
}
