/*
 * Splits a GS1 element string into application identifier (AI) and value pairs, each with a short
 * label. parse turns several control characters and '~' into tab separators, then moves a cursor
 * along the text. At each step it tries to match a known AI of four, then three, then two
 * characters, reads a fixed-length value or a variable value ending at a tab or at a per-AI
 * maximum, and labels the pair through getAiDescription. The lookup tables are read-only and the
 * object keeps no mutable state, so calls need no particular order. isGs1 separately checks
 * whether a scan's symbology is one of six GS1 barcode types.
 */
package cz.teltevio.barcodescanner.model

object Gs1Parser {

    /**
     * One parsed pair; description is filled from getAiDescription, or is "Unknown (ai)" when no
     * label matches.
     */
    data class Gs1Element(
        val ai: String,
        val value: String,
        val description: String
    ) {
        /**
         * Renders as, for example, "(01) GTIN: 01234567890128".
         */
        override fun toString(): String = "($ai) $description: $value"
    }

    // Fixed-length AIs: length of the value field
    private val FIXED_AI_LENGTHS = mapOf(
        "00" to 18, "01" to 14, "02" to 14, "03" to 14, "04" to 16,
        "11" to 6,  "12" to 6,  "13" to 6,  "14" to 6,  "15" to 6,
        "16" to 6,  "17" to 6,  "18" to 6,  "19" to 6,
        "20" to 2
    )

    // Variable-length AIs: maximum value length when no separator ends the value earlier
    private val AI_VARIABLE_MAX = mapOf(
        "10" to 20, "21" to 20, "22" to 20,
        "240" to 30, "241" to 30, "242" to 6, "243" to 20, "250" to 30, "251" to 30,
        "30" to 8, "37" to 8,
        "400" to 30, "401" to 30, "402" to 17, "403" to 30,
        "420" to 20, "421" to 12
    )

    // Short human-readable names of the AIs
    private val AI_DESCRIPTIONS: Map<String, String> = mapOf(
        "00" to "SSCC",
        "01" to "GTIN",
        "02" to "Content GTIN",
        "03" to "Batch GTIN",
        "04" to "GRAI",
        "11" to "Prod. Date",
        "12" to "Due Date",
        "13" to "Pack Date",
        "15" to "Best Before",
        "16" to "Sell By Date",
        "17" to "Exp. Date",
        "18" to "QC Date",
        "19" to "Service Date",
        "20" to "Variant",
        "10" to "Batch/Lot",
        "21" to "Serial No.",
        "22" to "CPV/HIBCC",
        "243" to "Pack Comp. No.",
        "240" to "Add. ID",
        "241" to "Cust. Part No.",
        "242" to "MTO Var. No.",
        "250" to "Sec. Serial",
        "251" to "Source Ref.",
        "253" to "GDTI",
        "254" to "GLN Extension",
        "255" to "GCN",
        "400" to "Order No.",
        "401" to "GINC",
        "402" to "GSIN",
        "403" to "Routing Code",
        "410" to "Ship To GLN",
        "411" to "Bill To GLN",
        "412" to "Purch. From GLN",
        "413" to "Ship For GLN",
        "414" to "Loc. GLN",
        "415" to "Pay To GLN",
        "420" to "ZIP/Postal",
        "422" to "Origin Country",
        "7003" to "Exp. Date/Time",
        "30" to "Var. Count",
        "37" to "Count",
        "8001" to "Roll Products",
        "421" to "ZIP+ISO",
        "8005" to "Unit Price",
        "8006" to "ITIP/GCTIN",
        "8007" to "IBAN",
        "8008" to "Prod. Time",
        "8018" to "GSRN"
    )

    /**
     * Returns null when the AI has no fixed value length, and parse then reads the value as
     * variable-length. A table hit wins first; 4-digit AIs starting 31–36 have six-digit values,
     * so "3103" gives 6. Any 3- or 4-digit AI starting "41" gives 13, so "410" gives 13 while
     * "420" gives null.
     */
    private fun getFixedAiLength(ai: String): Int? {
        FIXED_AI_LENGTHS[ai]?.let { return it }
        if (ai.length == 4) {
            if (ai.startsWith("31") || ai.startsWith("32") || ai.startsWith("33") ||
                ai.startsWith("34") || ai.startsWith("35") || ai.startsWith("36")) return 6
            if (ai.startsWith("41")) return 13
            if (ai == "7003") return 10
            if (ai == "8006") return 18
        }
        if (ai.length == 3) {
            if (ai.startsWith("41")) return 13
        }
        return null
    }

    /**
     * Used only when getFixedAiLength returned null. A 4-digit AI first tries its 3-digit prefix
     * in the table, then the 390–394 ranges get 15; anything else, such as "422", falls back to
     * 20.
     */
    private fun getVariableAiMaxLength(ai: String): Int {
        AI_VARIABLE_MAX[ai]?.let { return it }
        if (ai.length == 4) {
            val p3 = ai.substring(0, 3)
            AI_VARIABLE_MAX[p3]?.let { return it }
            if (p3 in listOf("390", "391", "392", "393", "394")) return 15
        }
        return 20
    }

    // Whether a 4-character candidate is a known 4-digit AI (including measure/amount AIs with a decimal digit)
    private fun isFourDigitAi(ai: String): Boolean {
        // Only the 4-digit shapes listed here are accepted, so a run such as "0101" fails and the
        // 3- and 2-digit checks in parse take over.
        if (ai.length != 4) return false
        if (ai in AI_DESCRIPTIONS || ai.startsWith("7003") || ai.startsWith("8006")) return true
        when (ai.substring(0, 2)) {
            "31", "32", "33", "34", "35", "36" -> return true
        }
        val p3 = ai.substring(0, 3)
        return p3 in listOf("390", "391", "392", "393", "394")
    }

    /**
     * Exact table entries win, so "8005" never reaches the prefix logic.
     */
    private fun getAiDescription(ai: String): String {
        AI_DESCRIPTIONS[ai]?.let { return it }

        if (ai.length == 4) {
            val p3 = ai.substring(0, 3)
            // For measure and amount AIs, the fourth character holds the number of decimal places
            // in the value.
            val decimalPos = ai[3]
            val suffix = when (p3) {
                "310" -> "Net Wgt (kg)"
                "311" -> "Length (m)"
                "312" -> "Width (m)"
                "313" -> "Height (m)"
                "314" -> "Area (m²)"
                "315" -> "Net Vol (L)"
                "316" -> "Net Vol (m³)"
                "320" -> "Net Wgt (lb)"
                "330" -> "Log. Wgt (kg)"
                "390" -> "Amount"
                "391" -> "Amount (ISO)"
                "392" -> "Amount Single"
                "393" -> "Amount Single (ISO)"
                else -> null
            }
            if (suffix != null) {
                // For example, "3103" gives "Net Wgt (kg) (3 dec)". A digit outside 0–5 leaves the
                // bare label.
                val dp = decimalPos - '0'
                return if (dp in 0..5) "$suffix ($dp dec)" else suffix
            }
            return AI_DESCRIPTIONS[p3] ?: "Unknown ($ai)"
        }

        // 3-digit fallback: try prefix
        if (ai.length >= 3) {
            // Any AI that is not in the table and not four characters long, such as "14", ends up
            // as "Unknown (14)".
            val p3 = ai.substring(0, 3)
            return AI_DESCRIPTIONS[p3] ?: "Unknown ($ai)"
        }

        return "Unknown ($ai)"
    }

    /**
     * Stops at the first position where no AI matches, so the rest of the input is dropped without
     * error; the returned list may then be empty.
     */
    fun parse(data: String): List<Gs1Element> {
        val result = mutableListOf<Gs1Element>()

        // Every separator becomes a tab, so the value-ending logic below needs to look for only
        // one character.
        val clean = data
            .replace("\u001D", "\t")
            .replace("\u001E", "\t")
            .replace("\u001F", "\t")
            .replace("\u001B", "\t")
            .replace("~", "\t")

        var pos = 0

        while (pos < clean.length) {
            // Skip separators and spaces
            while (pos < clean.length && (clean[pos] == '\t' || clean[pos] == ' ')) pos++
            if (pos >= clean.length) break

            // Try matching AI: 4-digit, 3-digit, 2-digit
            var foundAi: String? = null
            var foundFixedLength: Int? = null

            // Longest match first, so "3103" is read as one AI rather than as a 2-digit "31"
            // followed by a value.
            if (pos + 4 <= clean.length) {
                val candidate = clean.substring(pos, pos + 4)
                if (isFourDigitAi(candidate)) {
                    foundAi = candidate
                    foundFixedLength = getFixedAiLength(candidate)
                }
            }

            if (foundAi == null && pos + 3 <= clean.length) {
                val candidate = clean.substring(pos, pos + 3)
                // These extra codes are accepted as AIs even though the description table does not
                // list them.
                if (candidate in AI_DESCRIPTIONS || candidate in listOf("240", "250", "400", "410", "416", "417", "420")) {
                    foundAi = candidate
                    foundFixedLength = getFixedAiLength(candidate)
                }
            }

            if (foundAi == null && pos + 2 <= clean.length) {
                val candidate = clean.substring(pos, pos + 2)
                if (candidate in FIXED_AI_LENGTHS || candidate in AI_VARIABLE_MAX ||
                    candidate in AI_DESCRIPTIONS) {
                    foundAi = candidate
                    foundFixedLength = getFixedAiLength(candidate)
                }
            }

            // Ends parsing when the text at the cursor is not a recognised AI.
            if (foundAi == null) break

            val valueStartPos = pos + foundAi.length

            val valuePart: String
            if (foundFixedLength != null) {
                val valueEnd = valueStartPos + foundFixedLength
                // If the input ends early, the value takes whatever is left instead of throwing.
                if (valueEnd <= clean.length) {
                    valuePart = clean.substring(valueStartPos, valueEnd)
                    pos = valueEnd
                } else {
                    valuePart = clean.substring(valueStartPos)
                    pos = clean.length
                }
            } else {
                val maxLength = getVariableAiMaxLength(foundAi)
                val maxEndPos = minOf(clean.length, valueStartPos + maxLength)
                // Looks for the separator anywhere after the value start; it is used only if it
                // falls within the maximum length.
                val nextTab = clean.indexOf('\t', valueStartPos)

                // Trace of "10ABC<tab>17123456" with the value starting at 2: the tab is at 5 and
                // the limit is 22, so the value is "ABC" and the cursor moves to 6.
                val valueEnd = if (nextTab != -1 && nextTab <= maxEndPos) {
                    minOf(nextTab, clean.length)
                } else {
                    maxEndPos
                }
                valuePart = clean.substring(valueStartPos, valueEnd)
                // A tab that ended the value is consumed here. When the maximum cut the value
                // short, the cursor stays put and the next AI starts directly after it.
                pos = if (nextTab == valueEnd) valueEnd + 1 else valueEnd
            }

            result.add(Gs1Element(foundAi, valuePart, getAiDescription(foundAi)))
        }

        return result
    }

    /**
     * Decides by symbology only and does not look at the decoded content.
     */
    fun isGs1(result: ScanResult): Boolean = result.symbology in listOf(
        BarcodeType.BCT_GS1_DATABAR,
        BarcodeType.BCT_GS1_DATABAR_EXPANDED,
        BarcodeType.BCT_GS1_DATABAR_LIMITED,
        BarcodeType.BCT_GS1_QRCODE,
        BarcodeType.BCT_GS1_DATAMATRIX,
        BarcodeType.BCT_EAN_128
    )
}
