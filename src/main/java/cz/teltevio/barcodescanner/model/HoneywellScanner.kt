/*
 * Drives a barcode scanner that is controlled entirely by broadcast intents. init stores the
 * context and config, registers scanReceiver for ACTION_BARCODE_DATA, then sends a claim broadcast
 * whose properties ask the service to deliver decoded data as that same action, and finally calls
 * enable. Registering before claiming means the receiver is already listening when data can
 * arrive. startScan and stopScan send control broadcasts that toggle EXTRA_SCAN, and release sends
 * the release broadcast, unregisters the receiver and clears the stored context and config. Each
 * incoming data intent is checked, decoded, mapped to a BarcodeType by its code ID and passed to
 * dispatchScan, or to dispatchError when fields are missing.
 */
package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log

class HoneywellScanner : BaseScanner() {
  companion object {
    private const val TAG = "HoneywellScanner"
    private const val ACTION_BARCODE_DATA = "com.honeywell.sample.action.BARCODE_DATA"

    private const val EXTRA_VERSION = "version"
    private const val EXTRA_CODE_ID = "codeId"
    private const val EXTRA_DATA_STRING = "data"
    private const val EXTRA_DATA_BYTES = "dataBytes"

    private const val ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER"
    private const val ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER"
    private const val ACTION_CONTROL_SCANNER = "com.honeywell.aidc.action.ACTION_CONTROL_SCANNER"

    private const val EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER"
    private const val EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE"
    private const val EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES"
    private const val EXTRA_SCAN = "com.honeywell.aidc.extra.EXTRA_SCAN"
  }

  /**
   * Null before init and after release. startScan and stopScan use safe calls, so they send
   * nothing then, and release returns early.
   */
  private var context: Context? = null
  private var config: ScannerConfig? = null

  /**
   * Keys are the code ID strings read from EXTRA_CODE_ID and are case-sensitive, so "D" gives
   * BCT_EAN_8 while "d" gives BCT_EAN_13. IDs not listed are turned into BCT_NOT_SUPPORTED by
   * scanReceiver.
   */
  private val honeywellSymbologyMap = mapOf(
    "D" to BarcodeType.BCT_EAN_8,
    "E" to BarcodeType.BCT_UPC_E0,
    "I" to BarcodeType.BCT_EAN_128,
    "=" to BarcodeType.BCT_TRIOPTIC_CODE_39,
    "a" to BarcodeType.BCT_CODABAR,
    "b" to BarcodeType.BCT_CODE_39,
    "c" to BarcodeType.BCT_UPC_A,
    "d" to BarcodeType.BCT_EAN_13,
    "e" to BarcodeType.BCT_INTERLEAVED_2OF5,
    "f" to BarcodeType.BCT_STANDARD_2OF5,
    "g" to BarcodeType.BCT_MSI,
    "i" to BarcodeType.BCT_CODE_93,
    "j" to BarcodeType.BCT_CODE_128,
    "n" to BarcodeType.BCT_PLESSEY_CODE,
    "r" to BarcodeType.BCT_PDF417,
    "s" to BarcodeType.BCT_QRCODE,
    "w" to BarcodeType.BCT_DATAMATRIX,
    "x" to BarcodeType.BCT_MAXICODE,
    "z" to BarcodeType.BCT_AZTEC,
    "y" to BarcodeType.BCT_GS1_DATABAR,
    "{" to BarcodeType.BCT_GS1_DATABAR_LIMITED,
    "}" to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
    "H" to BarcodeType.BCT_HAN_XIN,
    "." to BarcodeType.BCT_DOTCODE,
    "O" to BarcodeType.BCT_OCR,
  )

  override fun enablePlugin() {}

  override fun init(context: Context, config: ScannerConfig) {
    this.context = context
    this.config = config
    registerReceiver(context)
    claimAndConfigureScanner(context)
    enable()
  }

  override fun release(isChangingConfigurations: Boolean) {
    // A release before init, or a second release, finds context null and sends nothing.
    val ctx = this.context ?: return
    val releaseIntent = Intent(ACTION_RELEASE_SCANNER)
        .setPackage("com.intermec.datacollectionservice")
    ctx.sendBroadcast(releaseIntent)
    // unregisterReceiver throws when the receiver is not registered; catching it lets release
    // still reach disable and clear both fields.
    try {
      ctx.unregisterReceiver(scanReceiver)
    } catch (e: Exception) {
      Log.w(TAG, "Error unregistering receiver: ${e.message}")
    }
    // During a configuration change the enabled state is kept, but context and config are still
    // cleared, so init must run again before scanning works.
    if (!isChangingConfigurations) disable()
    this.context = null
    this.config = null
  }

  override fun startScan() {
    // Only starting is gated on isEnabled; stopScan sends its broadcast whether or not the scanner
    // is enabled.
    if (!isEnabled()) return
    context?.sendBroadcast(
        Intent(ACTION_CONTROL_SCANNER)
            .setPackage("com.intermec.datacollectionservice")
            .putExtra(EXTRA_SCAN, true)
    )
  }

  override fun stopScan() {
    context?.sendBroadcast(
        Intent(ACTION_CONTROL_SCANNER)
            .setPackage("com.intermec.datacollectionservice")
            .putExtra(EXTRA_SCAN, false)
    )
  }

  private fun claimAndConfigureScanner(context: Context) {
    // DPR_DATA_INTENT and DPR_DATA_INTENT_ACTION send results as ACTION_BARCODE_DATA, the action
    // scanReceiver filters on; the other keys travel unchanged inside EXTRA_PROPERTIES.
    val properties = Bundle().apply {
      putBoolean("DPR_DATA_INTENT", true)
      putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA)

      putBoolean("DEC_CODE93_ENABLED", true)
      putBoolean("DEC_MSI_ENABLED", true)
      putBoolean("DEC_MAXICODE_ENABLED", true)
      putBoolean("DEC_CODABAR_ENABLED", true)
      putBoolean("DEC_TRIOPTIC_ENABLED", true)
      putBoolean("DEC_S25_ENABLED", true)

      putBoolean("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true)
      putBoolean("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true)
    }

    val claimIntent = Intent(ACTION_CLAIM_SCANNER)
        .setPackage("com.intermec.datacollectionservice")
        .putExtra(EXTRA_SCANNER, "dcs.scanner.imager")
        .putExtra(EXTRA_PROFILE, "DEFAULT")
        .putExtra(EXTRA_PROPERTIES, properties)

    context.sendBroadcast(claimIntent)
  }

  private fun registerReceiver(context: Context) {
    val filter = IntentFilter(ACTION_BARCODE_DATA)
    // From Android 13, a runtime receiver for broadcasts from other apps must declare an export
    // flag; RECEIVER_EXPORTED lets the service's package reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
    } else {
      context.registerReceiver(scanReceiver, filter)
    }
  }

  private val scanReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (ACTION_BARCODE_DATA != intent.action) return

      // An intent without a version reads as 0 and is dropped silently, with no error dispatched.
      val version = intent.getIntExtra(EXTRA_VERSION, 0)
      if (version < 1) return

      val codeId = intent.getStringExtra(EXTRA_CODE_ID)
      var scanData = intent.getStringExtra(EXTRA_DATA_STRING)
      val rawBytes = intent.getByteArrayExtra(EXTRA_DATA_BYTES)

      // When a byte array is present, its UTF-8 text replaces the string extra; if the conversion
      // throws, scanData keeps the string extra's value.
      if (rawBytes != null) {
        try {
          scanData = String(rawBytes, Charsets.UTF_8)
        } catch (e: Exception) {
          Log.w(TAG, "Failed to convert raw bytes to string, using string extra.")
        }
      }

      // A missing code ID or missing data produces an error instead of a scan result.
      if (scanData == null || codeId == null) {
        dispatchError(Exception("Received scan intent with missing data."))
        return
      }

      // Unknown IDs are still dispatched: "s" gives BCT_QRCODE, while an unlisted ID gives
      // BCT_NOT_SUPPORTED and keeps its raw codeId in the result.
      var type = honeywellSymbologyMap.getOrDefault(codeId, BarcodeType.BCT_NOT_SUPPORTED)
      if (type == BarcodeType.BCT_NOT_SUPPORTED) {
        Log.w(TAG, "Received unknown Code ID: $codeId")
      }

      val result = ScanResult.create(scanData, type, codeId)
      dispatchScan(result)
    }
  }
}
