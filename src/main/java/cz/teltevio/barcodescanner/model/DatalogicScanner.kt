/*
 * Receives scan results that the device's Intent Wedge broadcasts and passes them on as ScanResult
 * objects; nothing in this class starts a scan from software. init stores the context and config,
 * registers scanReceiver for the wedge's default action, an optional configured action and the
 * wedge's category, then calls enable. release unregisters the receiver and drops both references.
 * onReceive takes the barcode bytes as UTF-8, or else the string extra, maps the wedge's label
 * type name through datalogicSymbologyMap, and hands either a result or an error to the base class
 * dispatchers.
 */
package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

/**
 * Datalogic scanner implementation using the Intent Wedge. The device's Intent Wedge must be
 * enabled with broadcast delivery; its default action and category are used here.
 */
class DatalogicScanner : BaseScanner() {

    /**
     * ACTION_DECODE and CATEGORY_DECODE have to match what the wedge is set to send on the device;
     * the EXTRA_* keys name the intent extras that onReceive reads.
     */
    companion object {
        private const val TAG = "DatalogicScanner"
        private const val ACTION_DECODE = "com.datalogic.decodewedge.decode_action"
        private const val CATEGORY_DECODE = "com.datalogic.decodewedge.decode_category"

        // Intent Wedge extras
        private const val EXTRA_BARCODE_STRING = "com.datalogic.decode.intentwedge.barcode_string"
        private const val EXTRA_BARCODE_DATA = "com.datalogic.decode.intentwedge.barcode_data"
        private const val EXTRA_BARCODE_TYPE = "com.datalogic.decode.intentwedge.barcode_type"
    }

    // Map the Datalogic barcode type names to our BarcodeType enum.
    private val datalogicSymbologyMap: Map<String, BarcodeType> =
        mapOf(
            "EAN13" to BarcodeType.BCT_EAN_13,
            "EAN8" to BarcodeType.BCT_EAN_8,
            "UPCA" to BarcodeType.BCT_UPC_A,
            "UPCE" to BarcodeType.BCT_UPC_E0,
            "UPCE1" to BarcodeType.BCT_UPC_E1,
            "CODE128" to BarcodeType.BCT_CODE_128,
            "GS1_128" to BarcodeType.BCT_EAN_128,
            "CODE39" to BarcodeType.BCT_CODE_39,
            "CODE32" to BarcodeType.BCT_CODE_32,
            "CODE93" to BarcodeType.BCT_CODE_93,
            "CODABAR" to BarcodeType.BCT_CODABAR,
            "MSI" to BarcodeType.BCT_MSI,
            "INTERLEAVED25" to BarcodeType.BCT_INTERLEAVED_2OF5,
            "DISCRETE25" to BarcodeType.BCT_DISCRETE_2OF5,
            "MATRIX25" to BarcodeType.BCT_MATRIX_2OF5,
            "GS1_14" to BarcodeType.BCT_GS1_DATABAR,
            "GS1_LIMIT" to BarcodeType.BCT_GS1_DATABAR_LIMITED,
            "GS1_EXP" to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
            "QRCODE" to BarcodeType.BCT_QRCODE,
            "MICRO_QR" to BarcodeType.BCT_MICRO_QR,
            "DATAMATRIX" to BarcodeType.BCT_DATAMATRIX,
            "AZTEC" to BarcodeType.BCT_AZTEC,
            "PDF417" to BarcodeType.BCT_PDF417,
            "MICRO_PDF417" to BarcodeType.BCT_MICRO_PDF417,
            "MAXICODE" to BarcodeType.BCT_MAXICODE,
            "DOTCODE" to BarcodeType.BCT_DOTCODE
        )

    /**
     * Both are set in init and cleared in release. unregisterReceiver needs the same Context the
     * receiver was registered with, so that context is kept here.
     */
    private var context: Context? = null
    private var config: ScannerConfig? = null

    /**
     * Created once per scanner instance, so registering and unregistering always refer to the same
     * receiver object.
     */
    private val scanReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val action = intent.action
                // Accepts the wedge's default action or the action from the current config. config
                // is read at delivery time, not captured at registration.
                if (action == config?.intentAction || action == ACTION_DECODE) {
                    // The byte data wins over the string, like the other providers.
                    val data = intent.getByteArrayExtra(EXTRA_BARCODE_DATA)?.let { String(it, Charsets.UTF_8) }
                        ?: intent.getStringExtra(EXTRA_BARCODE_STRING)
                    // A missing type becomes "UNKNOWN", which is not a key of the map. Such scans
                    // get BCT_NOT_SUPPORTED and are still dispatched.
                    val labelType = intent.getStringExtra(EXTRA_BARCODE_TYPE) ?: "UNKNOWN"

                    // Empty counts as missing. A zero-length byte extra decodes to "", which is
                    // not null, so the string extra is never consulted and this error path is
                    // taken.
                    if (data.isNullOrEmpty()) {
                        dispatchError(Exception("Received Datalogic scan intent with missing data."))
                        return
                    }

                    // The lookup is exact and case-sensitive. For example, "EAN13" gives
                    // BCT_EAN_13, while "ean13" or any unlisted name gives BCT_NOT_SUPPORTED,
                    // which is only logged, not rejected.
                    val barcodeType = datalogicSymbologyMap[labelType] ?: BarcodeType.BCT_NOT_SUPPORTED
                    if (barcodeType == BarcodeType.BCT_NOT_SUPPORTED) {
                        Log.w(TAG, "Received unknown or unmapped Datalogic label type: $labelType")
                    }

                    // The wedge's raw label text is passed along with the mapped type, so an
                    // unmapped scan still carries the name the device reported.
                    dispatchScan(ScanResult.create(data, barcodeType, labelType))
                }
            }
        }

    /**
     * The base init runs first. Context and config are stored before registering, because
     * onReceive reads config and release needs that context to unregister.
     */
    override fun init(context: Context, config: ScannerConfig) {
        super.init(context, config)
        this.context = context
        this.config = config

        // The Intent Wedge adds its category, so the filter must hold it too.
        val filter = IntentFilter().apply {
            addAction(ACTION_DECODE)
            // An empty configured action is skipped, which leaves only the wedge's default action
            // in the filter.
            if (config.intentAction.isNotEmpty()) addAction(config.intentAction)
            addCategory(CATEGORY_DECODE)
        }

        // From API 33, registerReceiver takes an export flag. RECEIVER_EXPORTED lets broadcasts
        // sent by other apps reach this receiver; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(scanReceiver, filter)
        }

        // Called last, once the receiver is registered.
        enable()
    }

    override fun release(isChangingConfigurations: Boolean) {
        // During a configuration change disable is not called, so only a final release disables
        // the scanner. The receiver is unregistered in both cases.
        if (!isChangingConfigurations) {
            disable()
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch turns that into a warning.
        try {
            context?.unregisterReceiver(scanReceiver)
        } catch (e: Exception) {
            Log.w(TAG, "Error unregistering scan receiver: ${e.message}")
        }
        // With context null, a second release skips the unregister call through the safe call.
        context = null
        config = null
        // The base release runs last, after this class has stopped receiving broadcasts.
        super.release(isChangingConfigurations)
    }

    override fun startScan() {
        // The Intent Wedge only reports scans; the hardware trigger starts them.
        Log.d(TAG, "startScan() called on DatalogicScanner (no-op: the Intent Wedge has no software trigger).")
    }

    override fun stopScan() {
        Log.d(TAG, "stopScan() called on DatalogicScanner (no-op).")
    }

    override fun enablePlugin() {
        // Nothing to enable; the Intent Wedge is configured on the device
    }
}
