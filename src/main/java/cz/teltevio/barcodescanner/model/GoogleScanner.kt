/*
 * Scans with the camera by launching MlKitScannerActivity and turning the activity's result into
 * ScanResult objects. init keeps the application context, and setLauncher supplies an
 * ActivityResultLauncher. startScan launches only when the scanner is enabled and both of these
 * are present. Whoever registered the launcher must pass the ActivityResult to
 * handleActivityResult. That method reads either the multi-scan arrays or the single value extras
 * and converts ML Kit format codes through mapFormat.
 */
package cz.teltevio.barcodescanner.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.google.mlkit.vision.barcode.common.Barcode
import cz.teltevio.barcodescanner.MlKitScannerActivity

/**
 * Camera fallback for devices without a hardware scanner. startScan opens MlKitScannerActivity
 * through the activity's launcher, and the activity's result comes back through
 * [handleActivityResult].
 */
class GoogleScanner : BaseScanner() {

    companion object {
        private const val TAG = "GoogleScanner"
    }

    /**
     * The application context outlives any activity, so keeping it here does not hold on to a
     * destroyed screen.
     */
    private var appContext: Context? = null
    /**
     * Null until setLauncher is called; startScan does nothing while it is null.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null

    override fun init(context: Context, config: ScannerConfig) {
        super.init(context, config)
        this.appContext = context.applicationContext
    }

    override fun setLauncher(launcher: ActivityResultLauncher<Intent>?) {
        this.launcher = launcher
    }

    /**
     * Three guards, each returning without a dispatch: scanner disabled, init not yet run (no
     * context, which returns without a log), or no launcher.
     */
    override fun startScan() {
        if (!isEnabled()) {
            Log.d(TAG, "startScan() called but scanner is disabled. Ignoring.")
            return
        }
        val ctx = appContext ?: return
        val launcher = launcher ?: run {
            Log.w(TAG, "startScan() called without a launcher. Ignoring.")
            return
        }
        // scannerConfig comes from the base class. Without it, allowMultiple is false and the
        // activity is asked for a single scan.
        launcher.launch(
            Intent(ctx, MlKitScannerActivity::class.java)
                .putExtra(MlKitScannerActivity.EXTRA_ALLOW_MULTIPLE, scannerConfig?.allowMultiple ?: false)
        )
    }

    override fun stopScan() {
        // The camera screen is closed by the user or by a scan
    }

    override fun enablePlugin() {
        // Nothing to enable for the camera
    }

    /**
     * Turns the result of MlKitScannerActivity into a [ScanResult] and dispatches it. A cancelled
     * scan is ignored; the multi arrays win over the single extras.
     */
    fun handleActivityResult(result: ActivityResult) {
        // Any result other than RESULT_OK, including the RESULT_CANCELED of a back press, stops
        // here with neither a scan nor an error dispatched.
        if (result.resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Camera scan cancelled (resultCode=${result.resultCode}).")
            return
        }
        val data = result.data
        val multiData = data?.getStringArrayExtra(MlKitScannerActivity.EXTRA_SCAN_MULTI_DATA)
        // The mere presence of the multi array decides the branch. If it exists but every entry is
        // null, the single extras are not tried and the error below is dispatched.
        if (multiData != null) {
            val formats = data.getIntArrayExtra(MlKitScannerActivity.EXTRA_SCAN_MULTI_FORMATS)
            // Formats are paired by index. For example, data ["A","B"] with formats
            // [FORMAT_QR_CODE] gives QR for "A" and -1, hence BCT_NOT_SUPPORTED, for "B". Dropping
            // a null entry does not shift the pairing of the others.
            val results = multiData.mapIndexedNotNull { i, value ->
                value?.let { createResult(it, formats?.getOrNull(i) ?: -1) }
            }
            if (results.isNotEmpty()) {
                dispatchScan(ScanResult.createMulti(results))
                return
            }
        } else {
            val value = data?.getStringExtra(MlKitScannerActivity.EXTRA_SCAN_RESULT_DATA)
            if (value != null) {
                // A missing format extra reads as -1.
                dispatchScan(createResult(value, data.getIntExtra(MlKitScannerActivity.EXTRA_SCAN_RESULT_FORMAT, -1)))
                return
            }
        }
        // Reached when the intent is null, when the single value is missing, or when the multi
        // array held only nulls.
        dispatchError(Exception("Received camera scan result with missing data."))
    }

    /**
     * The raw ML Kit format number goes along as text, for example "-1" when the format was
     * unknown.
     */
    private fun createResult(value: String, format: Int): ScanResult =
        ScanResult.create(value, mapFormat(format), format.toString())

    // ML Kit format ints; -1 stands for an unknown format.
    private fun mapFormat(format: Int): BarcodeType = when (format) {
        Barcode.FORMAT_CODE_128 -> BarcodeType.BCT_CODE_128
        Barcode.FORMAT_CODE_39 -> BarcodeType.BCT_CODE_39
        Barcode.FORMAT_CODE_93 -> BarcodeType.BCT_CODE_93
        Barcode.FORMAT_CODABAR -> BarcodeType.BCT_CODABAR
        Barcode.FORMAT_DATA_MATRIX -> BarcodeType.BCT_DATAMATRIX
        Barcode.FORMAT_EAN_13 -> BarcodeType.BCT_EAN_13
        Barcode.FORMAT_EAN_8 -> BarcodeType.BCT_EAN_8
        // ML Kit's ITF format is the interleaved 2 of 5 symbology.
        Barcode.FORMAT_ITF -> BarcodeType.BCT_INTERLEAVED_2OF5
        Barcode.FORMAT_QR_CODE -> BarcodeType.BCT_QRCODE
        Barcode.FORMAT_UPC_A -> BarcodeType.BCT_UPC_A
        // UPC-E maps to the E0 variant; any format not listed, such as FORMAT_UNKNOWN, falls to
        // BCT_NOT_SUPPORTED.
        Barcode.FORMAT_UPC_E -> BarcodeType.BCT_UPC_E0
        Barcode.FORMAT_PDF417 -> BarcodeType.BCT_PDF417
        Barcode.FORMAT_AZTEC -> BarcodeType.BCT_AZTEC
        else -> BarcodeType.BCT_NOT_SUPPORTED
    }
}
