package cz.teltevio.barcodescanner.model

/**
 * Callback interface for receiving scanned barcode results.
 */
interface OnScanListener {
  /**
   * Called when a barcode has been successfully scanned.
   */
  fun onScan(result: ScanResult)

  /**
   * Called when an error occurs during scanning.
   */
  fun onError(error: Exception)
}
