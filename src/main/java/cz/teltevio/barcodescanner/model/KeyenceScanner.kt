/*
 * Receives Keyence scan broadcasts and turns each one into a ScanResult that is passed to
 * dispatchScan. init stores the context and config, registers the receiver for the configured
 * action and two fixed actions, then calls enable(). The receiver prefers the raw byte extra over
 * the string extra and maps the label type string to a BarcodeType. release unregisters the
 * receiver and clears the stored fields, while startScan and stopScan only log.
 */
package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

/**
 * Keyence scanner implementation.
 */
class KeyenceScanner : BaseScanner() {

  companion object {
    private const val TAG = "KeyenceScanner"
    private const val ACTION_MID_SCAN = "cz.teltevio.SCAN"
    private const val ACTION_SHORT_SCAN = "SCAN"

    // Keyence specific intent extras
    private const val EXTRA_SCAN_DATA = "com.keyence.autoid.scanmanagersdk.data"
    private const val EXTRA_RAW_DATA = "com.keyence.autoid.scanmanagersdk.raw_data"
    private const val EXTRA_LABEL_TYPE = "com.keyence.autoid.scanmanagersdk.code_type"
  }

  /**
   * The lookup uses the exact strings as keys and is case-sensitive, so "code128" is not found and
   * maps to BCT_NOT_SUPPORTED.
   */
  private val keyenceSymbologyMap: Map<String, BarcodeType> =
    mapOf(
      "UPC/EAN/JAN" to BarcodeType.BCT_EAN_13,
      "Code128" to BarcodeType.BCT_CODE_128,
      "Code39" to BarcodeType.BCT_CODE_39,
      "ITF" to BarcodeType.BCT_ITF14,
      "GS1 DataBar" to BarcodeType.BCT_GS1_DATABAR,
      "Datamatrix" to BarcodeType.BCT_DATAMATRIX,
      "QRCode" to BarcodeType.BCT_QRCODE,
      "PDF417" to BarcodeType.BCT_PDF417,
      "Industrial 2of5" to BarcodeType.BCT_INDUSTRIAL_2OF5,
      "Aztec" to BarcodeType.BCT_AZTEC,
      "Maxi" to BarcodeType.BCT_MAXICODE,
      "Codabar(NW7)" to BarcodeType.BCT_CODABAR,
      "Code93" to BarcodeType.BCT_CODE_93,
      "Ocr" to BarcodeType.BCT_OCR
    )

  /**
   * Set in init and cleared in release; the receiver reads config?.intentAction, so only the two
   * fixed actions match while config is null.
   */
  private var context: Context? = null
  private var config: ScannerConfig? = null

  private fun mapKeyenceSymbology(labelType: String): BarcodeType {
    return keyenceSymbologyMap[labelType] ?: BarcodeType.BCT_NOT_SUPPORTED
  }

  private val scanReceiver: BroadcastReceiver =
    object : BroadcastReceiver() {
      override fun onReceive(ctx: Context, intent: Intent) {
        val action = intent.action
        // A configured action is accepted here as well as the two fixed actions registered in
        // init.
        if (action == config?.intentAction || action == ACTION_MID_SCAN || action == ACTION_SHORT_SCAN) {
          // --- Real hardware logging ---
          Log.d(TAG, "=== REAL PHYSICAL KEYENCE SCAN RECEIVED ===")
          Log.d(TAG, "Action: $action")
          val extras = intent.extras
          if (extras != null) {
            // Every extra is logged, and byte arrays are logged both as space-separated hex and as
            // UTF-8 text.
            for (key in extras.keySet().orEmpty()) {
              val value = intent.extras?.get(key)
              if (value is ByteArray) {
                val hex = value.joinToString(" ") { "%02X".format(it) }
                Log.d(TAG, "  Extra: $key = ByteArray[${value.size}] -> HEX: $hex | String='${String(value, Charsets.UTF_8)}'")
              } else {
                Log.d(TAG, "  Extra: $key = $value")
              }
            }
          }
          val data = intent.getStringExtra(EXTRA_SCAN_DATA)
          val rawData = intent.getByteArrayExtra(EXTRA_RAW_DATA)
          val labelType = intent.getStringExtra(EXTRA_LABEL_TYPE) ?: "UNKNOWN"

          // When raw_data is present it is used as the barcode text, and the string data extra is
          // only the fallback.
          val finalData =
            if (rawData != null) {
              try {
                String(rawData, Charsets.UTF_8)
              } catch (e: Exception) {
                Log.w(TAG, "Failed to convert raw_data to string, falling back to string extra.")
                data
              }
            } else {
              data
            }

          // A null or empty payload is dropped after a warning, and no error is dispatched.
          if (finalData.isNullOrEmpty()) {
            Log.w(TAG, "Received Keyence scan intent with empty data.")
            return
          }

          // Unmapped label types are still dispatched as BCT_NOT_SUPPORTED, with the original
          // label string, or "UNKNOWN", passed as the third argument.
          val barcodeType = mapKeyenceSymbology(labelType)
          if (barcodeType == BarcodeType.BCT_NOT_SUPPORTED) {
            Log.w(TAG, "Received unknown or unmapped Keyence label type: $labelType")
          }

          val result = ScanResult.create(finalData, barcodeType, labelType)
          dispatchScan(result)
        }
      }
    }

  override fun init(context: Context, config: ScannerConfig) {
    this.context = context
    this.config = config

    val filter = IntentFilter()
    // The check is isNotEmpty, so only an empty configured action is left out of the filter.
    if (config.intentAction.isNotEmpty()) {
      filter.addAction(config.intentAction)
    }
    filter.addAction(ACTION_MID_SCAN)
    filter.addAction(ACTION_SHORT_SCAN)

    // From API 33 a receiver must declare whether it is exported; it is exported so that
    // broadcasts sent by other apps reach it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag")
      context.registerReceiver(scanReceiver, filter)
    }

    // Enable scanning automatically
    enable()
  }

  /**
   * The scanner is disabled only when this is not a configuration change, so a rotation keeps the
   * enabled state.
   */
  override fun release(isChangingConfigurations: Boolean) {
    if (!isChangingConfigurations) {
      disable()
    }

    // Unregistering a receiver that is not registered throws; this is caught and only logged.
    // After release, context is null, so a second release skips the call.
    try {
      context?.unregisterReceiver(scanReceiver)
    } catch (e: Exception) {
      Log.w(TAG, "Error unregistering scan receiver: ${e.message}")
    }
    context = null
    config = null
  }

  override fun startScan() {
    // Keyence broadcast-based scans are hardware trigger driven,
    // so the call is only logged.
    Log.d(TAG, "startScan() called on KeyenceScanner (no-op: Keyence OS does not support software trigger via Broadcast).")
  }

  override fun stopScan() {
    Log.d(TAG, "stopScan() called on KeyenceScanner (no-op).")
  }

  /**
   * Nothing happens here, because init already calls enable().
   */
  override fun enablePlugin() {
    // Scanner hardware logic will be executed upon initialization
  }
}
