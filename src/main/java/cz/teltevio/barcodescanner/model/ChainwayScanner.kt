package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

class ChainwayScanner : BaseScanner() {

	companion object {
		private const val TAG = "ChainwayScanner"

		// Control Actions
		private const val ACTION_START_SCAN = "com.rscja.scanner.action.START_BARCODE_RFID"
		private const val ACTION_STOP_SCAN = "com.rscja.scanner.action.STOP_BARCODE_RFID"
		private const val ACTION_ENABLE_FUNCTION = "com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID"
		private const val ACTION_DISABLE_FUNCTION = "com.rscja.scanner.action.DISABLE_FUNCTION_BARCODE_RFID"
		private const val ACTION_OPEN = "com.rscja.scanner.action.OPEN_BARCODE_RFID"
		private const val ACTION_CLOSE = "com.rscja.scanner.action.CLOSE_BARCODE_RFID"

		// Data Broadcast Action
		private const val ACTION_RECEIVE_DATA = "com.scanner.broadcast"

		// Function Type Constants
		private const val FUNCTION_2D_SCANNER = 2

		// Scan Data Extras
		private const val EXTRA_SCAN_DATA = "data"
		private const val EXTRA_LABEL_TYPE = "CODE_TYPE"
		private const val EXTRA_SCAN_STATE = "SCAN_STATE" // Extra for scan state/result code
		private const val STATE_SUCCESS = "success"
	}

	private var context: Context? = null

	// Map label types reported by the scanner broadcast to our BarcodeType enum.
	private val chainwaySymbologyMap: Map<String, BarcodeType> =
		mapOf(
			"1" to BarcodeType.BCT_CODE_39,
			"2" to BarcodeType.BCT_CODABAR,
			"3" to BarcodeType.BCT_CODE_128,
			"4" to BarcodeType.BCT_DISCRETE_2OF5,
			"6" to BarcodeType.BCT_INTERLEAVED_2OF5,
			"7" to BarcodeType.BCT_EAN_13,
			"8" to BarcodeType.BCT_EAN_8,
			"9" to BarcodeType.BCT_MSI,
			"10" to BarcodeType.BCT_UPC_A,
			"11" to BarcodeType.BCT_UPC_E0,
			"12" to BarcodeType.BCT_UPC_E1,
			"13" to BarcodeType.BCT_CODE_93,
			"14" to BarcodeType.BCT_CODE_11,
			"15" to BarcodeType.BCT_BOOKLAND_EAN,
			"17" to BarcodeType.BCT_COUPON_CODE,
			"18" to BarcodeType.BCT_GS1_DATABAR,
			"19" to BarcodeType.BCT_GS1_DATABAR_LIMITED,
			"20" to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
			"22" to BarcodeType.BCT_PDF417,
			"24" to BarcodeType.BCT_DATAMATRIX,
			"25" to BarcodeType.BCT_QRCODE,
			"27" to BarcodeType.BCT_AZTEC,
			"28" to BarcodeType.BCT_MAXICODE,
			"32" to BarcodeType.BCT_EAN_128,
			"33" to BarcodeType.BCT_GS1_QRCODE,
			"34" to BarcodeType.BCT_GS1_DATABAR,
			"43" to BarcodeType.BCT_GS1_DATAMATRIX,
			"44" to BarcodeType.BCT_GS1_QRCODE,
			"45" to BarcodeType.BCT_DOTCODE,
			"48" to BarcodeType.BCT_HAN_XIN,
			"CODE128" to BarcodeType.BCT_CODE_128,
			"EAN128" to BarcodeType.BCT_EAN_128,
			"EAN-13" to BarcodeType.BCT_EAN_13,
			"EAN13" to BarcodeType.BCT_EAN_13,
			"EAN-8" to BarcodeType.BCT_EAN_8,
			"EAN8" to BarcodeType.BCT_EAN_8,
			"UPC-A" to BarcodeType.BCT_UPC_A,
			"UPCA" to BarcodeType.BCT_UPC_A,
			"UPC-E" to BarcodeType.BCT_UPC_E0,
			"UPCE" to BarcodeType.BCT_UPC_E0,
			"CODE39" to BarcodeType.BCT_CODE_39,
			"CODE93" to BarcodeType.BCT_CODE_93,
			"CODABAR" to BarcodeType.BCT_CODABAR,
			"INTERLEAVED_2_OF_5" to BarcodeType.BCT_INTERLEAVED_2OF5,
			"DISCRETE_2_OF_5" to BarcodeType.BCT_DISCRETE_2OF5,
			"ITF14" to BarcodeType.BCT_ITF14,
			"MSI" to BarcodeType.BCT_MSI,
			"CODE11" to BarcodeType.BCT_CODE_11,
			"GS1_DATABAR" to BarcodeType.BCT_GS1_DATABAR,
			"GS1_DATABAR_LIMITED" to BarcodeType.BCT_GS1_DATABAR_LIMITED,
			"GS1_DATABAR_EXPANDED" to BarcodeType.BCT_GS1_DATABAR_EXPANDED,
			"QR" to BarcodeType.BCT_QRCODE,
			"QRCODE" to BarcodeType.BCT_QRCODE,
			"DATAMATRIX" to BarcodeType.BCT_DATAMATRIX,
			"PDF417" to BarcodeType.BCT_PDF417,
			"AZTEC" to BarcodeType.BCT_AZTEC,
			"MAXICODE" to BarcodeType.BCT_MAXICODE,
			"GS1_128" to BarcodeType.BCT_EAN_128,
			"GS1_DATAMATRIX" to BarcodeType.BCT_GS1_DATAMATRIX,
			"GS1-DATAMATRIX" to BarcodeType.BCT_GS1_DATAMATRIX,
			"GS1DATAMATRIX" to BarcodeType.BCT_GS1_DATAMATRIX,
			"GS1_QR" to BarcodeType.BCT_GS1_QRCODE,
			"GS1-QR" to BarcodeType.BCT_GS1_QRCODE,
			"GS1QR" to BarcodeType.BCT_GS1_QRCODE,
			"BOOKLAND" to BarcodeType.BCT_BOOKLAND_EAN,
			"COUPON_CODE" to BarcodeType.BCT_COUPON_CODE,
			"UPCE0" to BarcodeType.BCT_UPC_E0,
			"UPCE1" to BarcodeType.BCT_UPC_E1,
		)

	// Unknown label types map to NOT_SUPPORTED
	private fun mapChainwaySymbology(labelType: String): BarcodeType =
		chainwaySymbologyMap[labelType]
			?: run {
				BarcodeType.BCT_NOT_SUPPORTED
			}

	// Use a BroadcastReceiver to listen for scan results
	private val scanReceiver =
		object : BroadcastReceiver() {
			override fun onReceive(
				context: Context,
				intent: Intent,
			) {
				Log.d(TAG, "scanReceiver.onReceive called with action: ${intent.action}")
				// --- Log all extras for debugging ---
				intent.extras?.let { bundle ->
					for (key in bundle.keySet()) {
						Log.d(TAG, "Broadcast Extra: '$key' = '${bundle.get(key)}'")
					}
				} ?: Log.d(TAG, "Broadcast has no extras")
				// --- End logging ---

				if (intent.action == ACTION_RECEIVE_DATA) {
					// Extract scan state
					val scanState = intent.getStringExtra(EXTRA_SCAN_STATE)
					if (scanState != null && scanState != STATE_SUCCESS) {
						Log.w(TAG, "Received scan broadcast with non-success state: $scanState")
						return
					}

					// Check for 'result' extra and ignore if "0"
					val result = intent.getStringExtra("result") ?: intent.getIntExtra("result", -1).let { if (it == -1) null else it.toString() }
					if (result == "0") {
						Log.d(TAG, "Received scan broadcast with result=0 (timeout/cancel). Ignoring.")
						return
					}

					// --- Try multiple possible keys for scan data ---
					val data =
						intent.getStringExtra(EXTRA_SCAN_DATA)
							?: intent.getStringExtra("code_string")
							?: intent.getStringExtra("barcode_string")
							?: intent.getStringExtra("barcode")
							?: intent.getStringExtra("scannerdata")
							?: intent.getStringExtra("scanner_data")
							?: intent.getByteArrayExtra("data")?.let { String(it, Charsets.UTF_8) }
							?: intent.getByteArrayExtra("barcode")?.let { String(it, Charsets.UTF_8) }
							?: intent.getByteArrayExtra("decode_data")?.let { String(it, Charsets.UTF_8) }
					// --- Only dispatch if data is not null/empty ---
					if (!data.isNullOrEmpty()) {
						// Try string, then int extras for the label type
						val labelTypeString =
							intent.getStringExtra(EXTRA_LABEL_TYPE)
								?: intent.getStringExtra("symbology")
								?: intent.getIntExtra("symbology", -1).let { if (it == -1) null else it.toString() }
								?: intent.getStringExtra("code_type") ?: intent.getStringExtra("label_type") ?: "UNKNOWN"

						Log.d(TAG, "Extracted scan data: data='$data', labelType='$labelTypeString', state='$scanState', result='$result'")

						// Map the Chainway label type string to our enum
						val barcodeType = mapChainwaySymbology(labelTypeString)
						if (barcodeType == BarcodeType.BCT_NOT_SUPPORTED) {
							Log.w(TAG, "Received unknown or unmapped Chainway label type: $labelTypeString")
						}

						val scanResult = ScanResult.create(data, barcodeType, labelTypeString)
						dispatchScan(scanResult)
					} else {
						// Report an error only when no scan state was sent either
						if (scanState == null) {
							Log.e(TAG, "Scan data is null or empty. Dispatching error.")
							dispatchError(Exception("Received scan intent with missing data."))
						}
					}
				}
			}
		}

	// Helper to send control intents, trying both manifest and legacy action names
	private fun sendControlBroadcast(baseIntent: Intent) {
		val ctx = context ?: return
		val action = baseIntent.action ?: return
		// Send the original intent (com.rscja.scanner.action)
		baseIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
		ctx.sendBroadcast(baseIntent)
		Log.d(TAG, "Sent control intent with action: ${baseIntent.action}")
		// If it's a com.rscja.scanner.action. action, also send the android.intent.action. version
		if (action.startsWith("com.rscja.scanner.action.")) {
			val altAction = action.replace("com.rscja.scanner.action.", "android.intent.action.")
			val altIntent = Intent(baseIntent)
			altIntent.action = altAction
			altIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
			ctx.sendBroadcast(altIntent)
			Log.d(TAG, "Sent legacy control intent with action: $altAction")
		}
	}

	override fun init(
		context: Context,
		config: ScannerConfig,
	) {
		super.init(context, config)
		this.context = context
		Log.d(TAG, "Initializing Chainway scanner.")

		// Register the receiver to listen for scan data
		val filter = IntentFilter(ACTION_RECEIVE_DATA)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
		} else {
			@Suppress("DEPRECATION")
			context.registerReceiver(scanReceiver, filter)
		}

		// Tell the Chainway service to open (and both broadcast names)
		sendControlBroadcast(Intent(ACTION_OPEN))

		// Enable the 2D scanner function by default
		enable()
	}

	override fun enablePlugin() {
		// Nothing to do; init() enables the scanner function
	}

	override fun disable() {
		super.disable()
		val intent = Intent(ACTION_DISABLE_FUNCTION)
		intent.putExtra("function", FUNCTION_2D_SCANNER)
		sendControlBroadcast(intent)
	}

	override fun enable() {
		super.enable()
		val intent = Intent(ACTION_ENABLE_FUNCTION)
		intent.putExtra("function", FUNCTION_2D_SCANNER)
		sendControlBroadcast(intent)
	}

	override fun startScan() {
		if (!isEnabled()) {
			Log.d(TAG, "startScan() called but scanner is disabled. Ignoring.")
			return
		}
		// Send intent to start the scanner
		sendControlBroadcast(Intent(ACTION_START_SCAN))
	}

	override fun stopScan() {
		// Send intent to stop the scanner
		sendControlBroadcast(Intent(ACTION_STOP_SCAN))
	}

	override fun release(isChangingConfigurations: Boolean) {
		// If we're *not* just changing configurations, do the full cleanup.
		if (!isChangingConfigurations) {
			// Disable the scanner function
			val disableIntent = Intent(ACTION_DISABLE_FUNCTION)
			disableIntent.putExtra("function", FUNCTION_2D_SCANNER)
			sendControlBroadcast(disableIntent)

			// Close the scanner session
			sendControlBroadcast(Intent(ACTION_CLOSE))
		}

		// --- Part to always run ---

		// Unregister the receiver (always do this)
		try {
			context?.unregisterReceiver(scanReceiver)
		} catch (e: Exception) {
			Log.w(TAG, "Error unregistering scan receiver: ${e.message}")
		}

		context = null // Always release context
	}
}
