/*
 * Chooses one scanner implementation from the device manufacturer and caches it in this singleton.
 * getScanner reads the force-Zebra preference on every call and builds a new scanner only when
 * that flag differs from the one stored with the cached instance. themeApplicatorDelegate is a
 * settable hook that is not read here.
 */
package cz.teltevio.barcodescanner.model

import android.app.Activity
import android.content.Context
import android.os.Build

object ScannerManager {
    private var scannerInstance: ScannerInterface? = null
    private var lastForceZebraSetting: Boolean? = null
    var themeApplicatorDelegate: ((Activity) -> Unit)? = null

    fun getScanner(context: Context): ScannerInterface {
        val prefs = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        val shouldForceZebra = prefs.getBoolean("pref_force_zebra_on_keyence", false)

        // Reuse the cached scanner unless the force-Zebra preference has changed
        return scannerInstance?.takeIf { shouldForceZebra == lastForceZebraSetting } ?: run {
            val manufacturer = Build.MANUFACTURER.lowercase()
            // Matching is by substring of the lowercased manufacturer, the first match wins, and
            // an unknown maker gets GoogleScanner.
            val newScanner = when {
                manufacturer.contains("zebra") || manufacturer.contains("symbol") -> ZebraScanner()
                manufacturer.contains("keyence") -> if (shouldForceZebra) ZebraScanner() else KeyenceScanner()
                manufacturer.contains("honeywell") -> HoneywellScanner()
                manufacturer.contains("chainway") -> ChainwayScanner()
                manufacturer.contains("datalogic") -> DatalogicScanner()
                manufacturer.contains("point") || manufacturer.contains("pointmobile") -> PointMobileScanner()
                else -> GoogleScanner()
            }
            scannerInstance = newScanner
            lastForceZebraSetting = shouldForceZebra
            newScanner
        }
    }
}
