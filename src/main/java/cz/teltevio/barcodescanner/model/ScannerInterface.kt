package cz.teltevio.barcodescanner.model

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * The common contract of every scanner provider. ScannerManager picks one per device, and the
 * activity drives it through these calls.
 */
interface ScannerInterface {

    fun init(context: Context, config: ScannerConfig)

    /**
     * Only the camera scanner launches an activity, so the default ignores the launcher.
     */
    fun setLauncher(launcher: ActivityResultLauncher<Intent>?) {}

    fun setOnScanListener(listener: OnScanListener?)

    fun release(isChangingConfigurations: Boolean)

    fun enable()

    fun disable()

    fun isEnabled(): Boolean

    fun startScan()

    fun stopScan()

    fun enablePlugin()
}
