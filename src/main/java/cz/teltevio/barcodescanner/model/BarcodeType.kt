package cz.teltevio.barcodescanner.model

/**
 * Types of barcodes supported by the scanner service.
 */
enum class BarcodeType {
    /**
     * Signals that the barcode type is not supported by the scanner or provider.
     */
    BCT_NOT_SUPPORTED,

    // 1D Barcodes

    /**
     * Code 128 (ISO/IEC 15417)
     */
    BCT_CODE_128,

    /**
     * EAN 128 (ISO/IEC 15417)
     */
    BCT_EAN_128,

    /**
     * EAN 13 (EN 13654)
     */
    BCT_EAN_13,

    /**
     * EAN 8
     */
    BCT_EAN_8,

    /**
     * UPC-A
     */
    BCT_UPC_A,

    /**
     * UPC-E with first digit (0)
     */
    BCT_UPC_E0,

    /**
     * UPC-E with first digit (1)
     */
    BCT_UPC_E1,

    /**
     * Code 39 (ISO/IEC 16388)
     */
    BCT_CODE_39,

    /**
     * Italian Pharmaceutical Code 32
     */
    BCT_CODE_32,

    /**
     * Code 93 (ANSI/AIM BC5-1995)
     */
    BCT_CODE_93,

    /**
     * Code 11 (US-TTP EIA-96)
     */
    BCT_CODE_11,

    /**
     * Codabar barcode (ANSI/AIM BC3-1995)
     */
    BCT_CODABAR,

    /**
     * Interleaved Code 2 of 5 barcode
     */
    BCT_INTERLEAVED_2OF5,

    /**
     * Industrial Code 2 of 5
     */
    BCT_INDUSTRIAL_2OF5,

    /**
     * 2 of 5 Code (ISO/IEC 16390)
     */
    BCT_DISCRETE_2OF5,

    /**
     * Matrix 2 of 5 Code (ISO/IEC 16390)
     */
    BCT_MATRIX_2OF5,

    /**
     * IATA 2 of 5
     */
    BCT_IATA_2OF5,

    // Standard 2 of 5 barcode
    BCT_STANDARD_2OF5,

    /**
     * ITF14 contains interleaved 2-of-5 and standard 2-of-5 barcodes.
     */
    BCT_ITF14,

    /**
     * MSI (Variety of Plessey) is a form of pulse-width modulated (PWM) symbology.
     */
    BCT_MSI,

    /**
     * Plessey symbology (also known simply as "Plessey Code") is an obsolete pulse-width
     * modulated (PWM) symbology developed in 1971 in the United Kingdom by Plessey.
     */
    BCT_PLESSEY_CODE,

    /**
     * Code 39 barcode according to Trioptic patent.
     */
    BCT_TRIOPTIC_CODE_39,

    /**
     * UPC as EAN 13 fits here.
     */
    BCT_BOOKLAND_EAN,

    /**
     * GS1 (ISO ISO/IEC 24724), previously known as RDS (Reduced space symbology)
     *
     * @note
     * GS1 DataBar (formerly known as Reduced Space Symbology) is a barcoding format developed for the identification
     * of trade items.
     */
    BCT_GS1_DATABAR, // aka RSS_14

    /**
     * RSS Expanded (Composite or Stacked)
     *
     * @note
     * GS1 DataBar Expanded is a variable-sized barcode that fits in either a single row or a pre-defined number of
     * rows. It can hold up to 74 numerical or 41 alphanumeric characters as well as an Application Identifier and
     * other associated data fields.
     */
    BCT_GS1_DATABAR_EXPANDED, // aka RSS_EXPANDED

    /**
     * GS1 DataBar Limited supports the new 13-digit standard with an Application Identifier, which encodes the stuffing
     * that appears before UPC/EAN numbers.
     *
     * @note
     * Note that the new standard still uses up to 14 (non-AI) numeric characters.
     */
    BCT_GS1_DATABAR_LIMITED, // aka RSS_14 Limited Symbol

    // 2D Barcodes

    /**
     * QR Code (ISO/IEC 18004)
     */
    BCT_QRCODE,

    /**
     * Micro QR Code (ISO/IEC 18004, JIS X0510:2004+A1:2005)
     */
    BCT_MICRO_QR,

    /**
     * Data matrix (ISO/IEC 24720 or ISO/IEC 16022)
     */
    BCT_DATAMATRIX,

    /**
     * Aztec 2D barcode format (ISO/IEC 24778:2008)
     */
    BCT_AZTEC,

    /**
     * PDF417 (ISO/IEC 15438)
     */
    BCT_PDF417,

    /**
     * Micro PDF417 (maximum 98 alphanumeric characters or 150 digits)
     */
    BCT_MICRO_PDF417, // PDF417_Micro, Micro PDF417

    /**
     * MaxiCode 2D barcode format (ISO/IEC 16023)
     */
    BCT_MAXICODE,

    /**
     * Han Xin Code (GB/T 21049-2007)
     */
    BCT_HAN_XIN,

    /**
     * Dot Code A barcode (AIM ISS DPM)
     */
    BCT_DOTCODE, // DotCode_A

    /**
     * GS1 QR Code (ISO/IEC 18004)
     */
    BCT_GS1_QRCODE,

    /**
     * GS1 DataMatrix (ISO/IEC 24720:2011)
     */
    BCT_GS1_DATAMATRIX,

    /**
     * GS1 Digital Link QR Code (ISO/IEC 18004), previously known as GS1 QR Code in GS1 DL syntax
     */
    BCT_GS1_DL_QRCODE,

    /**
     * GS1 Digital Link Data Matrix (ISO/IEC 16022), previously known as GS1 DataMatrix in GS1 DL syntax
     */
    BCT_GS1_DL_DATAMATRIX,

    // Postal codes

    /**
     * PLANET (Postal Alpha Numeric Encoding Technique) is a system of barcodes
     * for postal delivery point identification, consisting of a series of long
     * and short bars which represent the digits for the reader to decode.
     */
    BCT_POSTAL_PLANET,

    /**
     * POSTNET (Postal Numeric Encoding Technique) is a system of barcodes
     * for postal delivery point identification, consisting of a series of long
     * and short bars which represent the digits for the reader to decode.
     */
    BCT_POSTAL_POSTNET,

    /**
     * 4 bar-state (4-state) symbol
     */
    BCT_POSTAL_4STATE,

    /**
     * Royal Mail (RM4SCC - Royal Mail 4-State Customer Code) is a barcode followed by 2 check digits.
     */
    BCT_POSTAL_ROYALMAIL,

    /**
     * Australian Post
     */
    BCT_POSTAL_AUSTRALIAN,

    /**
     * Netherlands KIX (Klant index - Customer index)
     */
    BCT_POSTAL_KIX,

    /**
     * Japan Post (JAPAN POST 4-state Customer Code)
     */
    BCT_POSTAL_JAPAN,

    /**
     * Canadian Post (also known as Canadian Bar Code)
     */
    BCT_CANADIAN_POST,

    /**
     * Chinese Post (Da Ming Code)
     */
    BCT_CHINESE_POST,

    /**
     * Korea Post code
     */
    BCT_KOREAN_POST,

    /**
     * USPS OneCode - Intelligent Mail Barcode
     */
    BCT_USPS_INTELLIGENT_MAIL,

    // 2 and 5 digit EAN add-on barcodes

    /**
     * Code 13 digits + 2 digits supplement (RMN issue numbers)
     */
    BCT_EAN13_2,

    /**
     * Code 13 digits + 5 digits supplement
     */
    BCT_EAN13_5,

    /**
     * Code 8 digits + 2 digits supplement
     */
    BCT_EAN8_2,

    /**
     * Code 8 digits + 5 digits supplement
     */
    BCT_EAN8_5,

    /**
     * Code 12 digits + 2 digits supplement
     */
    BCT_UPCA_2,

    /**
     * Code 12 digits + 5 digits supplement
     */
    BCT_UPCA_5,

    /**
     * Code 8 digits + 2 digits supplement
     */
    BCT_UPCE0_2,

    /**
     * Code 8 digits + 5 digits supplement
     */
    BCT_UPCE0_5,

    /**
     * Code 8 digits + 2 digits supplement
     */
    BCT_UPCE1_2,

    /**
     * Code 8 digits + 5 digits supplement
     */
    BCT_UPCE1_5,

    /**
     * Composite AB includes MicroPDF417 and Linear component.
     */
    BCT_COMPOSITE_AB,

    /**
     * Composite C includes MaxiCode and DataMatrix
     */
    BCT_COMPOSITE_C,

    /**
     * Generic/unknown/composite
     */
    BCT_COMPOSITE,

    /**
     * ISBT 128 (ISO/IEC 15417)
     */
    BCT_ISBT_128,

    /**
     * TLC 39
     */
    BCT_TLC_39,

    /**
     * OCR - e.g. A/B, OCRA, OCRB, OCRC, OCRD, IDs at back of passports or visas
     */
    BCT_OCR,

    /**
     * Code for coupons, usually consisting of multiple codes (sometimes embedded
     * as Base64 in one of its fields). They may contain restriction codes which
     * regulate who can use them, they also often contain information about the
     * last sales terminal that validated or registered the coupon.
     */
    BCT_COUPON_CODE
}
