/*
 * Turns a raw scanner string into cleaned text and a detected barcode type. In create, control
 * characters are stripped first. A stray character before an AIM identifier is dropped next. Then
 * either a three-character AIM identifier or a one-character code ID may refine the symbology, and
 * that prefix is removed. A leading group separator or tilde upgrades some types to their GS1
 * variants, and any remaining separators become tabs. createMulti wraps several results behind the
 * first one's fields.
 */
package cz.teltevio.barcodescanner.model

/**
 * The constructor is private, so instances come only from create or createMulti; allResults stays
 * empty for a single scan.
 */
class ScanResult private constructor(
    val data: String,
    val rawData: String = data,
    val symbology: BarcodeType,
    val originalSymbologyName: String,
    val allResults: List<ScanResult> = emptyList()
) {
    companion object {
        private const val AIM_GS1_128 = "]C1"
        private const val FNC1_GS = "\u001D"

        /**
         * Tab (0x09), line feed (0x0A), carriage return (0x0D) and group separator (0x1D) are
         * outside these ranges, so they survive this step and the GS can still be handled below.
         */
        private val CONTROL_CHARS_REGEX = Regex("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1C\\x1E-\\x1F]")

        /**
         * This map is consulted only when no AIM identifier was found. The plausibility check
         * below can accept only EAN-13, UPC-A, EAN-8 and EAN-128 from it; any other match falls
         * back to the initial type.
         */
        private val CODE_ID_MAP = mapOf(
            'j' to BarcodeType.BCT_CODE_128,
            'I' to BarcodeType.BCT_EAN_128,
            'd' to BarcodeType.BCT_EAN_13,
            'D' to BarcodeType.BCT_EAN_8,
            'c' to BarcodeType.BCT_UPC_A,
            'E' to BarcodeType.BCT_UPC_E0,
            'b' to BarcodeType.BCT_CODE_39,
            'i' to BarcodeType.BCT_CODE_93,
            'w' to BarcodeType.BCT_DATAMATRIX,
            's' to BarcodeType.BCT_QRCODE,
            'y' to BarcodeType.BCT_GS1_DATABAR,
            '{' to BarcodeType.BCT_GS1_DATABAR_LIMITED,
            '}' to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
            'r' to BarcodeType.BCT_PDF417,
            'z' to BarcodeType.BCT_AZTEC,
            'a' to BarcodeType.BCT_CODABAR,
            'e' to BarcodeType.BCT_INTERLEAVED_2OF5
        )

        /**
         * This requires ']', then a letter or digit, then at least one more character of any kind.
         * For example, "]C1" at index 0 gives true, while "]C" gives false because it is too
         * short.
         */
        private fun isAimIdAt(text: String, startIndex: Int): Boolean {
            if (text.length < startIndex + 3) return false
            if (text[startIndex] != ']') return false

            val letter = text[startIndex + 1]
            return letter.isLetter() || letter.isDigit()
        }

        fun create(rawData: String, initialSymbology: BarcodeType, originalSymbologyName: String): ScanResult {
            var data = CONTROL_CHARS_REGEX.replace(rawData, "")

            // This catches one extra leading character before an AIM identifier. For example,
            // "x]E0123" has length 7, its first character is not ']', and "]E0" starts at index 1,
            // so the "x" is dropped.
            val hasCodeIdPrefix = data.length >= 4 &&
                    data[0] != ']' &&
                    isAimIdAt(data, 1)

            if (hasCodeIdPrefix) {
                data = data.substring(1)
            }

            var detectedSymbology = initialSymbology

            val hasAimId = isAimIdAt(data, 0)

            if (hasAimId) {
                val aimIdFull = data.substring(0, 3)
                // The second character selects the family and the third picks a variant. "]Q3"
                // gives GS1 QR, "]E4" gives EAN-8 and any other "]E" modifier gives EAN-13. An
                // unknown letter leaves the initial type, but the three characters are still
                // removed.
                detectedSymbology = when (aimIdFull[1]) {
                    'L' -> BarcodeType.BCT_PDF417
                    'Q' -> if (aimIdFull[2] == '3') BarcodeType.BCT_GS1_QRCODE else BarcodeType.BCT_QRCODE
                    'C' -> if (aimIdFull[2] == '1') BarcodeType.BCT_EAN_128 else BarcodeType.BCT_CODE_128
                    'z' -> BarcodeType.BCT_AZTEC
                    'd' -> if (aimIdFull[2] == '2') BarcodeType.BCT_GS1_DATAMATRIX else BarcodeType.BCT_DATAMATRIX
                    'e' -> BarcodeType.BCT_GS1_DATABAR
                    'F' -> BarcodeType.BCT_CODABAR
                    'E' -> if (aimIdFull[2] == '4') BarcodeType.BCT_EAN_8 else BarcodeType.BCT_EAN_13
                    'I' -> BarcodeType.BCT_INTERLEAVED_2OF5
                    'A' -> BarcodeType.BCT_CODE_39
                    'S' -> BarcodeType.BCT_DISCRETE_2OF5
                    'H' -> BarcodeType.BCT_HAN_XIN
                    else -> BarcodeType.BCT_NOT_SUPPORTED
                }

                if (detectedSymbology == BarcodeType.BCT_NOT_SUPPORTED) {
                    detectedSymbology = initialSymbology
                }

                data = data.substring(3)

            } else if (!hasCodeIdPrefix && data.length > 3) {
                val charId = data[0]
                CODE_ID_MAP[charId]?.let { foundSymbology ->
                    detectedSymbology = foundSymbology
                    val potentialData = data.substring(1)

                    // Only these symbologies are accepted from a single-character code ID prefix
                    val isPlausible = when (foundSymbology) {
                        // Example: "d4006381333931" has 13 digits after the 'd', so the type
                        // becomes EAN-13 and the data becomes those digits. "d123" fails the
                        // check, which restores the initial type and leaves the data unchanged.
                        BarcodeType.BCT_EAN_13 -> potentialData.length == 13 && potentialData.all { it.isDigit() }
                        BarcodeType.BCT_UPC_A -> potentialData.length == 12 && potentialData.all { it.isDigit() }
                        BarcodeType.BCT_EAN_8 -> potentialData.length == 8 && potentialData.all { it.isDigit() }
                        BarcodeType.BCT_EAN_128 -> charId == 'I' && (potentialData.startsWith("01") || potentialData.startsWith("00") || potentialData.startsWith(FNC1_GS))
                        else -> false
                    }

                    if (isPlausible) {
                        data = potentialData
                    } else {
                        detectedSymbology = initialSymbology
                    }
                }
            }

            // Only DATAMATRIX, QRCODE and CODE_128 are upgraded to their GS1 variants; any other
            // type keeps its value while still losing the leading separator.
            if (data.startsWith(FNC1_GS) || data.startsWith("~")) {
                val separator = if (data.startsWith(FNC1_GS)) FNC1_GS else "~"
                data = data.substring(separator.length)

                detectedSymbology = when (detectedSymbology) {
                    BarcodeType.BCT_DATAMATRIX -> BarcodeType.BCT_GS1_DATAMATRIX
                    BarcodeType.BCT_QRCODE -> BarcodeType.BCT_GS1_QRCODE
                    BarcodeType.BCT_CODE_128 -> BarcodeType.BCT_EAN_128
                    else -> detectedSymbology
                }
            }

            data = data.replace(FNC1_GS, "\t").replace(AIM_GS1_128, "\t").replace("~", "\t")

            // rawData is the untouched input, before any control characters or prefixes were
            // removed.
            return ScanResult(data, rawData, detectedSymbology, originalSymbologyName)
        }

        fun createMulti(results: List<ScanResult>): ScanResult {
            // An empty list throws IllegalArgumentException.
            require(results.isNotEmpty()) { "Results list cannot be empty" }

            val firstResult = results.first()
            return ScanResult(
                data = firstResult.data,
                rawData = firstResult.rawData,
                symbology = firstResult.symbology,
                originalSymbologyName = firstResult.originalSymbologyName,
                allResults = results
            )
        }
    }
}
