/*
 * Drives a Point Mobile scanner through broadcasts in both directions: it sends enable and trigger
 * intents and receives decode events. init calls super.init, keeps the application context for
 * sending, registers the receiver again on the given context, then calls enable(). enable() and
 * disable() pass the base state on to the device through an enable broadcast that is skipped when
 * the state repeats. The receiver decodes the bytes as UTF-8, normalizes the symbology name for
 * mapping, and dispatches either a result or an error. release unregisters the receiver before
 * calling super.release.
 */
package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

/**
 * Point Mobile scanner implementation.
 */
class PointMobileScanner : BaseScanner() {

  companion object {
    private const val TAG = "PointMobileScanner"
    private const val ACTION_EVENT = "device.scanner.EVENT"
    private const val EXTRA_EVENT_DECODE_VALUE = "EXTRA_EVENT_DECODE_VALUE"
    private const val EXTRA_EVENT_SYMBOL_NAME = "EXTRA_EVENT_SYMBOL_NAME"
    private const val EXTRA_EVENT_DECODE_RESULT = "EXTRA_EVENT_DECODE_RESULT"
    private const val ACTION_TRIGGER = "device.scanner.ACTION_TRIGGER"
    private const val EXTRA_TRIGGER = "EXTRA_TRIGGER"
    private const val ACTION_ENABLE_SCANNER = "device.common.ENABLED_SCANNER"
    private const val EXTRA_ENABLED_SCANNER = "EXTRA_ENABLED_SCANNER"
  }

  /**
   * Keys are in normalized form, upper case with no spaces, dashes or underscores, as produced by
   * mapSymbology. Several aliases share one type, such as "GS1128" and "EAN128".
   */
  private val pointMobileSymbologyMap: Map<String, BarcodeType> =
    mapOf(
      "EAN13" to BarcodeType.BCT_EAN_13,
      "EAN8" to BarcodeType.BCT_EAN_8,
      "CODE128" to BarcodeType.BCT_CODE_128,
      "GS1128" to BarcodeType.BCT_EAN_128,
      "EAN128" to BarcodeType.BCT_EAN_128,
      "CODE39" to BarcodeType.BCT_CODE_39,
      "CODE93" to BarcodeType.BCT_CODE_93,
      "UPCA" to BarcodeType.BCT_UPC_A,
      "UPCE" to BarcodeType.BCT_UPC_E0,
      "INTERLEAVED2OF5" to BarcodeType.BCT_INTERLEAVED_2OF5,
      "CODABAR" to BarcodeType.BCT_CODABAR,
      "GS1DATABAR" to BarcodeType.BCT_GS1_DATABAR,
      "GS1DATABAREXPANDED" to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
      "GS1DATABARLIMITED" to BarcodeType.BCT_GS1_DATABAR_LIMITED,
      "DATAMATRIX" to BarcodeType.BCT_DATAMATRIX,
      "GS1DATAMATRIX" to BarcodeType.BCT_GS1_DATAMATRIX,
      "DATAMATRIXGS1" to BarcodeType.BCT_GS1_DATAMATRIX,
      "QRCODE" to BarcodeType.BCT_QRCODE,
      "GS1QRCODE" to BarcodeType.BCT_GS1_QRCODE,
      "QRCODEGS1" to BarcodeType.BCT_GS1_QRCODE,
      "PDF417" to BarcodeType.BCT_PDF417,
      "AZTEC" to BarcodeType.BCT_AZTEC
    )

  /**
   * Broadcasts are sent from this context, and both send helpers do nothing while it is null.
   */
  private var appContext: Context? = null
  /**
   * This is the context the receiver was registered on, kept so that the same context unregisters
   * it.
   */
  private var receiverContext: Context? = null
  /**
   * Only sendScannerEnableIntent writes this field; it holds the last enable state that was
   * actually sent.
   */
  private var lastSentEnableState: Int? = null

  private fun mapSymbology(symbology: String?): BarcodeType {
    if (symbology == null) return BarcodeType.BCT_NOT_SUPPORTED

    // uppercase() does not depend on the locale. For example, "GS1 Data-Matrix" becomes
    // "GS1DATAMATRIX", which matches BCT_GS1_DATAMATRIX.
    val normalized = symbology.uppercase().replace(Regex("[\\s\\-_]+"), "")

    pointMobileSymbologyMap[normalized]?.let { return it }

    // The substring fallbacks run from specific to general, with GS1 forms checked before the
    // plain ones. So "GS1DATAMATRIXECC200" gives BCT_GS1_DATAMATRIX, and "QRCODEMODEL2" falls
    // through to BCT_QRCODE.
    if (normalized.contains("GS1") && normalized.contains("DATAMATRIX")) {
      return BarcodeType.BCT_GS1_DATAMATRIX
    }
    if (normalized.contains("GS1") && normalized.contains("QR")) {
      return BarcodeType.BCT_GS1_QRCODE
    }
    if (normalized.contains("GS1") && (normalized.contains("128") || normalized.contains("CODE128"))) {
      return BarcodeType.BCT_EAN_128
    }
    if (normalized.contains("DATAMATRIX")) {
      return BarcodeType.BCT_DATAMATRIX
    }
    if (normalized.contains("QR")) {
      return BarcodeType.BCT_QRCODE
    }
    if (normalized.contains("CODE128")) {
      return BarcodeType.BCT_CODE_128
    }

    return BarcodeType.BCT_NOT_SUPPORTED
  }

  private val scanReceiver =
    object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        // scannerConfig is read null-safely, so before init only ACTION_EVENT matches.
        if (ACTION_EVENT == intent.action || intent.action == scannerConfig?.intentAction) {
          // decodeSuccess defaults to true when the extra is missing.
          val decodeSuccess = intent.getBooleanExtra(EXTRA_EVENT_DECODE_RESULT, true)

          // An explicit false result is only logged; neither a result nor an error is dispatched.
          if (!decodeSuccess) {
            Log.d(TAG, "Received scan event with decodeSuccess = false")
            return
          }

          val barcodeDataBytes = intent.getByteArrayExtra(EXTRA_EVENT_DECODE_VALUE)
          // The elvis operator applies to the whole try expression, so the string extra is used
          // when the byte extra is missing.
          val barcodeData = try {
              barcodeDataBytes?.let { String(it, Charsets.UTF_8) }
            } catch (e: Exception) {
              null
            } ?: intent.getStringExtra(EXTRA_EVENT_DECODE_VALUE)

          val symbol = intent.getStringExtra(EXTRA_EVENT_SYMBOL_NAME)

          // Only a missing value is dispatched as an error, and an empty string still goes on as a
          // result.
          if (barcodeData == null) {
            dispatchError(Exception("Received Point Mobile scan intent with missing data."))
            return
          }

          val barcodeType = mapSymbology(symbol)
          if (barcodeType == BarcodeType.BCT_NOT_SUPPORTED) {
            Log.w(TAG, "Received unknown or unmapped Point Mobile symbology: $symbol")
          }

          // The unnormalized symbol name is kept in the result, or "UNKNOWN" when it is absent.
          val result = ScanResult.create(barcodeData, barcodeType, symbol ?: "UNKNOWN")

          dispatchScan(result)
        }
      }
    }

  private fun sendScannerEnableIntent(state: Int) {
    val ctx = appContext ?: return
    // Repeated states are skipped, so calling enable() twice sends one broadcast with 1. Before
    // init, appContext is null, the state is not recorded, and a later call still sends it.
    if (lastSentEnableState != null && lastSentEnableState == state) {
      return
    }

    val intent = Intent(ACTION_ENABLE_SCANNER).apply { putExtra(EXTRA_ENABLED_SCANNER, state) }
    ctx.sendBroadcast(intent)
    lastSentEnableState = state
    Log.d(TAG, "Sent $ACTION_ENABLE_SCANNER with state=$state")
  }

  /**
   * Trigger broadcasts are not deduplicated, so each call sends one.
   */
  private fun sendTriggerIntent(state: Int) {
    val ctx = appContext ?: return
    val intent = Intent(ACTION_TRIGGER).apply { putExtra(EXTRA_TRIGGER, state) }
    ctx.sendBroadcast(intent)
    Log.d(TAG, "Sent $ACTION_TRIGGER with state=$state")
  }

  override fun disable() {
    super.disable()
    sendScannerEnableIntent(0)
  }

  override fun enable() {
    super.enable()
    sendScannerEnableIntent(1)
  }

  override fun enablePlugin() {
    // Broadcasts the intent to enable the hardware scanner.
    enable()
  }

  /**
   * The receiver is unregistered first so that a repeated init does not leave two registrations;
   * the exception thrown when it was not registered is ignored.
   */
  override fun init(context: Context, config: ScannerConfig) {
    super.init(context, config)
    // appContext is set before enable() at the end of init, so the enable broadcast can be sent.
    this.appContext = context.applicationContext

    try {
      receiverContext?.unregisterReceiver(scanReceiver)
    } catch (e: Exception) {
      // Ignored if not registered
    }

    val filter = IntentFilter().apply { addAction(ACTION_EVENT) }
    // The configured action is added only when it is not blank and is not already ACTION_EVENT.
    if (!config.intentAction.isBlank() && config.intentAction != ACTION_EVENT) {
      filter.addAction(config.intentAction)
    }

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag") context.registerReceiver(scanReceiver, filter)
    }
    receiverContext = context
    enable()
  }

  /**
   * The receiver is removed before super.release runs. appContext is kept, so broadcasts sent
   * during super.release can still go out.
   */
  override fun release(isChangingConfigurations: Boolean) {
    try {
      receiverContext?.unregisterReceiver(scanReceiver)
    } catch (e: Exception) {
      Log.w(TAG, "Error unregistering Point Mobile receiver: ${e.message}")
    }
    receiverContext = null
    super.release(isChangingConfigurations)
  }

  /**
   * Triggering is refused while the scanner is disabled, but stopScan always sends the release
   * trigger.
   */
  override fun startScan() {
    if (!isEnabled()) {
      Log.d(TAG, "startScan() called but scanner is disabled. Ignoring.")
      return
    }
    sendTriggerIntent(1)
  }

  override fun stopScan() {
    sendTriggerIntent(0)
  }
}
