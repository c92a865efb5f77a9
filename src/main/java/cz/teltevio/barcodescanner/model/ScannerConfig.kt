/*
 * Holds a scan profile's name, intent action, enabled types and multiple-scan flag.
 */
package cz.teltevio.barcodescanner.model

data class ScannerConfig(
    val profileName: String,
    val intentAction: String,
    val enabledBarcodeTypes: List<BarcodeType>,
    val allowMultiple: Boolean = false
)
