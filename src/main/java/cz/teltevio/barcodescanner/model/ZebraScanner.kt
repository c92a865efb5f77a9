/*
 * Receives barcode scans as broadcast intents from DataWedge and drives the scanner by
 * broadcasting DataWedge API intents back to it. init stores the context and config, registers
 * scanReceiver, sends the profile configuration and then enables the scanner plugin; release
 * reverses this and clears the stored references. The receiver turns each intent into a
 * ScanResult, either one result or a multi-result built from a cumulative label, and hands it to
 * dispatchScan or dispatchError. The zebraSymbologies table is the single source for both
 * directions: decoder keys for configuring the profile, and label types for naming incoming scans.
 */
package cz.teltevio.barcodescanner.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log

/**
 * Implementation of [BaseScanner] for Zebra devices using DataWedge.
 */
class ZebraScanner : BaseScanner() {

    /**
     * Null before init and after release; every broadcast helper returns silently while it is
     * null, so commands sent outside that window are dropped.
     */
    private var context: Context? = null
    /**
     * Read by scanReceiver to match the incoming action; after release only the two fixed actions
     * can still match.
     */
    private var config: ScannerConfig? = null

    // Centralized mapping of barcode types to all required Zebra identifiers.
    data class ZebraSymbology(val id: BarcodeType, val decoderKey: String, val labelType: String)

    /**
     * Being a set of data-class values, exact duplicate rows collapse into one; rows that share a
     * label type or BarcodeType but differ elsewhere both stay, and the maps built from them keep
     * the last one met.
     */
    private val zebraSymbologies = setOf(
        ZebraSymbology(
            BarcodeType.BCT_CODE_128,
            "decoder_code128",
            "LABEL-TYPE-CODE128"
        ), ZebraSymbology(BarcodeType.BCT_EAN_128, "decoder_ean128", "LABEL-TYPE-EAN128"),
        ZebraSymbology(BarcodeType.BCT_EAN_13, "decoder_ean13", "LABEL-TYPE-EAN13"), ZebraSymbology(
            BarcodeType.BCT_EAN_8,
            "decoder_ean8",
            "LABEL-TYPE-EAN8"
        ), ZebraSymbology(BarcodeType.BCT_UPC_A, "decoder_upca", "LABEL-TYPE-UPCA"),
        ZebraSymbology(BarcodeType.BCT_UPC_E0, "decoder_upce0", "LABEL-TYPE-UPCE0"),
        ZebraSymbology(BarcodeType.BCT_UPC_E1, "decoder_upce1", "LABEL-TYPE-UPCE1"),
        ZebraSymbology(BarcodeType.BCT_CODE_39, "decoder_code39", "LABEL-TYPE-CODE39"),
        ZebraSymbology(BarcodeType.BCT_CODE_32, "decoder_code32", "LABEL-TYPE-CODE32"),
        ZebraSymbology(BarcodeType.BCT_CODE_93, "decoder_code93", "LABEL-TYPE-CODE93"),
        ZebraSymbology(BarcodeType.BCT_CODE_11, "decoder_code11", "LABEL-TYPE-CODE11"),
        ZebraSymbology(BarcodeType.BCT_CODABAR, "decoder_codabar", "LABEL-TYPE-CODABAR"),
        ZebraSymbology(
            BarcodeType.BCT_INTERLEAVED_2OF5,
            "decoder_i2of5",
            "LABEL-TYPE-I2OF5"
        ), ZebraSymbology(BarcodeType.BCT_DISCRETE_2OF5, "decoder_d2of5", "LABEL-TYPE-D2OF5"),
        ZebraSymbology(
            BarcodeType.BCT_MATRIX_2OF5,
            "decoder_matrix_2of5",
            "LABEL-TYPE-MATRIX-2OF5"
        ), ZebraSymbology(BarcodeType.BCT_IATA_2OF5, "decoder_iata25", "LABEL-TYPE-IATA2OF5"),
        ZebraSymbology(
            BarcodeType.BCT_STANDARD_2OF5,
            "decoder_s2of5",
            "LABEL-TYPE-S2OF5"
        ), ZebraSymbology(BarcodeType.BCT_ITF14, "decoder_itf14", "LABEL-TYPE-ITF14"),
        ZebraSymbology(BarcodeType.BCT_MSI, "decoder_msi", "LABEL-TYPE-MSI"), ZebraSymbology(
            BarcodeType.BCT_PLESSEY_CODE,
            "decoder_plessey",
            "LABEL-TYPE-PLESSEY"
        ),
        ZebraSymbology(BarcodeType.BCT_TRIOPTIC_CODE_39, "decoder_trioptic39", "LABEL-TYPE-TRIOPTIC39"),
        ZebraSymbology(
            BarcodeType.BCT_BOOKLAND_EAN,
            "decoder_bookland",
            "LABEL-TYPE-BOOKLAND"
        ),
        ZebraSymbology(BarcodeType.BCT_GS1_DATABAR, "decoder_gs1_databar", "LABEL-TYPE-GS1-DATABAR"),
        ZebraSymbology(BarcodeType.BCT_GS1_DATABAR_LIMITED, "decoder_gs1_databar_lim", "LABEL-TYPE-GS1-DATABAR-LIM"),
        ZebraSymbology(BarcodeType.BCT_GS1_DATABAR_EXPANDED, "decoder_gs1_databar_exp", "LABEL-TYPE-GS1-DATABAR-EXP"),
        ZebraSymbology(
            BarcodeType.BCT_QRCODE,
            "decoder_qrcode",
            "LABEL-TYPE-QRCODE"
        ), ZebraSymbology(BarcodeType.BCT_MICRO_QR, "decoder_microqr", "LABEL-TYPE-MICROQR"),
        ZebraSymbology(
            BarcodeType.BCT_DATAMATRIX,
            "decoder_datamatrix",
            "LABEL-TYPE-DATAMATRIX"
        ), ZebraSymbology(BarcodeType.BCT_AZTEC, "decoder_aztec", "LABEL-TYPE-AZTEC"),
        ZebraSymbology(
            BarcodeType.BCT_PDF417,
            "decoder_pdf417",
            "LABEL-TYPE-PDF417"
        ), ZebraSymbology(BarcodeType.BCT_MICRO_PDF417, "decoder_micropdf", "LABEL-TYPE-MICROPDF"),
        ZebraSymbology(
            BarcodeType.BCT_MAXICODE,
            "decoder_maxicode",
            "LABEL-TYPE-MAXICODE"
        ),
        ZebraSymbology(BarcodeType.BCT_HAN_XIN, "decoder_hanxin", "LABEL-TYPE-HANXIN"),
        ZebraSymbology(BarcodeType.BCT_DOTCODE, "decoder_dotcode", "LABEL-TYPE-DOTCODE"),
        ZebraSymbology(
            BarcodeType.BCT_GS1_QRCODE,
            "decoder_gs1_qrcode",
            "LABEL-TYPE-GS1-QRCODE"
        ), ZebraSymbology(BarcodeType.BCT_GS1_DATAMATRIX, "decoder_gs1_datamatrix", "LABEL-TYPE-GS1-DATAMATRIX"),
        ZebraSymbology(
            BarcodeType.BCT_POSTAL_AUSTRALIAN,
            "decoder_australian_postal",
            "LABEL-TYPE-AUSPOSTAL"
        ), ZebraSymbology(BarcodeType.BCT_CANADIAN_POST, "decoder_canadian_postal", "LABEL-TYPE-CANPOSTAL"),
        ZebraSymbology(
            BarcodeType.BCT_CHINESE_POST,
            "decoder_chinese_2of5", "LABEL-TYPE-CHINESE-2OF5"
        ), ZebraSymbology(
            BarcodeType.BCT_POSTAL_JAPAN,
            "decoder_japanese_postal", "LABEL-TYPE-JAPPOSTAL"
        ),
        ZebraSymbology(BarcodeType.BCT_POSTAL_KIX, "decoder_dutch_postal", "LABEL-TYPE-DUTCHPOSTAL"),
        ZebraSymbology(
            BarcodeType.BCT_KOREAN_POST,
            "decoder_korean_3of5", "LABEL-TYPE-KOREAN-3OF5"
        ), ZebraSymbology(
            BarcodeType.BCT_POSTAL_ROYALMAIL,
            "decoder_uk_postal", "LABEL-TYPE-UKPOSTAL"
        ),
        ZebraSymbology(BarcodeType.BCT_USPS_INTELLIGENT_MAIL, "decoder_us4state", "LABEL-TYPE-US4STATE"),
        ZebraSymbology(
            BarcodeType.BCT_POSTAL_PLANET,
            "decoder_usplanet", "LABEL-TYPE-USPLANET"
        ), ZebraSymbology(
            BarcodeType.BCT_POSTAL_POSTNET,
            "decoder_uspostnet", "LABEL-TYPE-USPOSTNET"
        ),
        ZebraSymbology(BarcodeType.BCT_EAN13_2, "decoder_ean13_sup2", "LABEL-TYPE-EAN13-S2"),
        ZebraSymbology(
            BarcodeType.BCT_EAN13_5,
            "decoder_ean13_sup5", "LABEL-TYPE-EAN13-S5"
        ),
        ZebraSymbology(BarcodeType.BCT_EAN8_2, "decoder_ean8_sup2", "LABEL-TYPE-EAN8-S2"),
        ZebraSymbology(
            BarcodeType.BCT_EAN8_5,
            "decoder_ean8_sup5", "LABEL-TYPE-EAN8-S5"
        ),
        ZebraSymbology(BarcodeType.BCT_UPCA_2, "decoder_upca_sup2", "LABEL-TYPE-UPCA-S2"),
        ZebraSymbology(
            BarcodeType.BCT_UPCA_5,
            "decoder_upca_sup5", "LABEL-TYPE-UPCA-S5"
        ),
        ZebraSymbology(BarcodeType.BCT_UPCE0_2, "decoder_upce0_sup2", "LABEL-TYPE-UPCE0-S2"),
        ZebraSymbology(
            BarcodeType.BCT_UPCE0_5,
            "decoder_upce0_sup5", "LABEL-TYPE-UPCE0-S5"
        ),
        ZebraSymbology(BarcodeType.BCT_UPCE1_2, "decoder_upce1_sup2", "LABEL-TYPE-UPCE1-S2"),
        ZebraSymbology(
            BarcodeType.BCT_UPCE1_5,
            "decoder_upce1_sup5", "LABEL-TYPE-UPCE1-S5"
        ),
        ZebraSymbology(
            BarcodeType.BCT_COMPOSITE_AB,
            "decoder_composite_ab", "LABEL-TYPE-COMPOSITE-AB"
        ),
        ZebraSymbology(BarcodeType.BCT_COMPOSITE_C, "decoder_composite_c", "LABEL-TYPE-COMPOSITE-C"),
        ZebraSymbology(BarcodeType.BCT_COUPON_CODE, "decoder_coupon", "LABEL-TYPE-COUPON"),
        ZebraSymbology(BarcodeType.BCT_TLC_39, "decoder_tlc39", "LABEL-TYPE-TLC39"),
        ZebraSymbology(BarcodeType.BCT_ISBT_128, "decoder_isbt128", "LABEL-TYPE-ISBT128"),
        ZebraSymbology(BarcodeType.BCT_OCR, "decoder_ocr", "LABEL-TYPE-OCR")
    )

    // Dynamic map to find a BarcodeType from the barcode label_type string.
    private val labelToTypeMap: Map<String, BarcodeType> by lazy {
        // Built on the first incoming scan, not at construction; for example, "LABEL-TYPE-EAN13"
        // maps to BCT_EAN_13.
        zebraSymbologies.associate { it.labelType to it.id }
    }


    /**
     * Runs on the main thread for each matching broadcast and ends in exactly one dispatchScan or
     * dispatchError call, or in none when the action does not match.
     */
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Same three actions that init adds to the IntentFilter; any of them is handled
            // identically.
            if (action == config?.intentAction || action == "com.dwexample.ACTION" || action == "cz.gatema.wmsclient.scan") {

                val data = intent.getStringExtra(EXTRA_SCAN_DATA)
                val labelType = intent.getStringExtra(EXTRA_LABEL_TYPE)

                // Both extras are required; a scan that lacks either one is reported as an error
                // instead of being dispatched with partial data.
                if (data != null && labelType != null) {
                    // 1. Check if the label type matches known multi-scan formats.
                    if (labelType == "KEYENCE_CUMULATIVE" || labelType == "MULTICODE-DATA-FORMAT") {
                        // 2. Split data using a regular expression for ';' before ']'.
                        val subItems = data.split(";(?=])".toRegex())
                        // Blank pieces, such as one left after a trailing separator, are dropped
                        // by returning null from mapNotNull.
                        val scanResults = subItems.mapNotNull { subItem ->
                            val cleanData = subItem.trim()
                            if (cleanData.isNotEmpty()) {
                                // 3. Extract AIM ID.
                                val aimId = if (cleanData.length >= 3 && cleanData.startsWith("]")) {
                                    // Takes the first three characters, so "]Q1x;y" yields "]Q1";
                                    // a piece that is shorter or lacks the leading "]" gets the
                                    // placeholder instead.
                                    cleanData.substring(0, 3)
                                } else {
                                    "UNKNOWN_AIM_ID"
                                }
                                // Each piece keeps its AIM prefix in the data and gets
                                // BCT_NOT_SUPPORTED, because the label type of the individual
                                // piece is not available here.
                                ScanResult.create(cleanData, BarcodeType.BCT_NOT_SUPPORTED, aimId)
                            } else {
                                null
                            }
                        }
                        // When every piece was blank, control falls through and the whole data
                        // string is dispatched as a single scan with the cumulative label type.
                        if (scanResults.isNotEmpty()) {
                            dispatchScan(ScanResult.createMulti(scanResults))
                            return
                        }
                    }

                    // 4. Default handling for single barcodes or if splitting failed.
                    // Use the map for the lookup, defaulting to BCT_NOT_SUPPORTED if not found.
                    val type = labelToTypeMap[labelType] ?: BarcodeType.BCT_NOT_SUPPORTED
                    // An unmapped label type is still dispatched, only logged, so callers must
                    // handle BCT_NOT_SUPPORTED.
                    if (type == BarcodeType.BCT_NOT_SUPPORTED) {
                        Log.w(TAG, "Received unknown or unmapped label type: $labelType")
                    }
                    // Passes the raw label type string as the third argument, where the multi-scan
                    // path passes an AIM prefix.
                    dispatchScan(ScanResult.create(data, type, labelType))
                } else {
                    dispatchError(Exception("Received scan intent with missing data. data=$data, labelType=$labelType"))
                }
            }
        }
    }

    /**
     * The context must be assigned before createDataWedgeProfile and enable run, because both read
     * this.context and would otherwise send nothing.
     */
    override fun init(context: Context, config: ScannerConfig) {
        this.context = context
        this.config = config

        // Register the receiver for the intent action defined in the config.
        val filter = IntentFilter().apply {
            addAction(config.intentAction)
            // Also listen to the default actions
            addAction("com.dwexample.ACTION")
            addAction("cz.gatema.wmsclient.scan")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the flag overload is available, and the receiver is exported because
            // the scan broadcasts come from another app.
            context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(scanReceiver, filter)
        }

        // Configure the DataWedge profile
        createDataWedgeProfile(config)

        enable()
    }

    /**
     * A configuration change skips disable, so the plugin stays resumed across it, while the
     * receiver is still unregistered and the references cleared.
     */
    override fun release(isChangingConfigurations: Boolean) {
        if (!isChangingConfigurations) {
            disable()
        }
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // release or a release without init, so the failure is only logged.
            context?.unregisterReceiver(scanReceiver)
        } catch (e: Exception) {
            Log.w(TAG, "Error unregistering scan receiver: ${e.message}")
        }
        context = null
        config = null
    }

    /**
     * Relies on the enabled state kept by BaseScanner; stopScan has no such check and always sends
     * its command.
     */
    override fun startScan() {
        if (!isEnabled()) {
            Log.d(TAG, "startScan() called but scanner is disabled. Ignoring.")
            return // Prevent starting the scan if managed as disabled.
        }
        sendCommand("START_SCANNING")
    }

    override fun stopScan() {
        sendCommand("STOP_SCANNING")
    }

    /**
     * super.enable runs first so isEnabled already reports true by the time the resume broadcast
     * goes out.
     */
    override fun enable() {
        super.enable()
        setScannerPluginState("RESUME_PLUGIN")
    }

    override fun disable() {
        super.disable()
        setScannerPluginState("SUSPEND_PLUGIN")
    }

    /**
     * Sends the plugin command only and leaves the BaseScanner enabled state unchanged, unlike
     * enable and disable.
     */
    override fun enablePlugin() {
        setScannerPluginState("ENABLE_PLUGIN")
    }


    /**
     * Issues a soft trigger command such as START_SCANNING or STOP_SCANNING as a single broadcast
     * extra.
     */
    private fun sendCommand(command: String) {
        val ctx = context ?: return
        val dwIntent = Intent().apply {
            action = ACTION_DATAWEDGE_API
            putExtra(EXTRA_SOFT_SCAN_TRIGGER, command)
        }
        ctx.sendBroadcast(dwIntent)
    }

    /**
     * Shares one action with sendCommand; the extra's key selects the plugin-state API and its
     * value selects the state.
     */
    private fun setScannerPluginState(state: String) {
        val ctx = context ?: return
        val dwIntent = Intent().apply {
            action = ACTION_DATAWEDGE_API
            putExtra(EXTRA_SCANNER_INPUT_PLUGIN, state)
        }
        ctx.sendBroadcast(dwIntent)
    }

    /**
     * Takes the context as a parameter rather than reading the field, so the caller's already
     * null-checked reference is used.
     */
    private fun sendDataWedgeIntent(context: Context, bundle: Bundle) {
        val dwIntent = Intent().apply {
            action = ACTION_DATAWEDGE_API
            putExtra(EXTRA_SET_CONFIG, bundle)
        }
        context.sendBroadcast(dwIntent)
    }

    /**
     * Sends three separate SET_CONFIG broadcasts in a fixed order: the first may create the
     * profile and links the app and intent output, and the next two use UPDATE mode against the
     * same profile name, so they rely on the first having been sent before them.
     */
    private fun createDataWedgeProfile(config: ScannerConfig) {
        val ctx = context ?: return
        Log.d(TAG, "Sending profile configuration to DataWedge...")

        val profileName = config.profileName
        val packageName = ctx.packageName

        // --- Profile App Configuration ---
        // Associate the profile with this app's package name.
        val appConfig = Bundle().apply {
            putString("PACKAGE_NAME", packageName)
            // Limits the profile's app association to the activities returned by
            // ScannerActivityUtils for this package.
            putStringArray("ACTIVITY_LIST", ScannerActivityUtils.getScannerActivities(ctx))
        }

        // --- Step 1: Configure the INTENT output plugin ---
        val intentPluginConfig = Bundle().apply {
            putString("intent_output_enabled", "true")
            // The output action equals the one registered in init, which is how scans reach
            // scanReceiver.
            putString("intent_action", config.intentAction)
            putString("intent_delivery", "2") // 2 for BROADCAST_INTENT
        }
        val pluginConfigBundleIntent = Bundle().apply {
            putString("PLUGIN_NAME", "INTENT")
            // With RESET_CONFIG false, only the parameters listed in PARAM_LIST are changed and
            // the plugin's other settings are kept.
            putString("RESET_CONFIG", "false")
            putBundle("PARAM_LIST", intentPluginConfig)
        }

        // --- Step 2: Create/update profile with INTENT settings and app association ---
        val mainConfigBundle = Bundle().apply {
            putString("PROFILE_NAME", profileName)
            putString("PROFILE_ENABLED", "true") // Enable the profile for this app
            putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
            // APP_LIST expects an array of bundles, one per package; here it holds only this app.
            putParcelableArray("APP_LIST", arrayOf(appConfig))
            putBundle("PLUGIN_CONFIG", pluginConfigBundleIntent)
        }
        sendDataWedgeIntent(ctx, mainConfigBundle)

        // --- Step 3: Ensure keystroke output is disabled ---
        val keystrokePluginConfig = Bundle().apply {
            // Turned off so that scans arrive only through the intent path and are not also typed
            // into the focused view.
            putString("keystroke_output_enabled", "false") // Disabling keystroke
        }
        val pluginConfigBundleKeystroke = Bundle().apply {
            putString("PLUGIN_NAME", "KEYSTROKE")
            putString("RESET_CONFIG", "false")
            putBundle("PARAM_LIST", keystrokePluginConfig)
        }
        val keystrokeConfigBundle = Bundle().apply {
            putString("PROFILE_NAME", profileName)
            putString("CONFIG_MODE", "UPDATE")
            putBundle("PLUGIN_CONFIG", pluginConfigBundleKeystroke)
        }
        sendDataWedgeIntent(ctx, keystrokeConfigBundle)

        // --- Step 4: Enable the decoders of the barcode types in the config ---
        val barcodeParamsBundle = Bundle().apply {
            // Enable scanner input with automatic scanner selection
            putString("scanner_selection", "auto")
            putString("scanner_input_enabled", "true")

            // Reverse lookup from BarcodeType to decoder key, built on each call from the same
            // table the receiver uses.
            val symbologyDecoderMap = zebraSymbologies.associate { it.id to it.decoderKey }

            // Barcode Formats, only for selected symbologies.
            config.enabledBarcodeTypes.forEach { barcodeType ->
                symbologyDecoderMap[barcodeType]?.let { decoderKey ->
                    putString(decoderKey, "true")
                }
            }
        }
        // Only the selected decoders are set to "true" and no decoder is set to "false"; for
        // example, enabledBarcodeTypes {BCT_EAN_13, BCT_QRCODE} puts decoder_ean13 and
        // decoder_qrcode, and types missing from the table are skipped without a log.
        val pluginConfigBundleBarcode = Bundle().apply {
            putString("PLUGIN_NAME", "BARCODE")
            putString("RESET_CONFIG", "false")
            putBundle("PARAM_LIST", barcodeParamsBundle)
        }
        val barcodeConfigBundle = Bundle().apply {
            putString("PROFILE_NAME", profileName)
            putString("CONFIG_MODE", "UPDATE")
            putBundle("PLUGIN_CONFIG", pluginConfigBundleBarcode)
        }
        sendDataWedgeIntent(ctx, barcodeConfigBundle)

        Log.d(TAG, "Profile configuration intents sent.")
    }

    companion object {
        private const val TAG = "ZebraScanner"
        /**
         * The single action for every outgoing command; the extra present on the intent decides
         * which API call it is.
         */
        private const val ACTION_DATAWEDGE_API = "com.symbol.datawedge.api.ACTION"

        // DataWedge API Commands
        private const val EXTRA_SOFT_SCAN_TRIGGER = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER"
        /**
         * Takes RESUME_PLUGIN, SUSPEND_PLUGIN or ENABLE_PLUGIN from setScannerPluginState.
         */
        private const val EXTRA_SCANNER_INPUT_PLUGIN = "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN"
        private const val EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG"

        // DataWedge Intent Extras
        private const val EXTRA_SCAN_DATA = "com.symbol.datawedge.data_string"
        /**
         * Its values are the labelType strings in zebraSymbologies, plus the two cumulative labels
         * handled by the multi-scan branch.
         */
        private const val EXTRA_LABEL_TYPE = "com.symbol.datawedge.label_type"
    }
}
