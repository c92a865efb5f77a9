package cz.teltevio.barcodescanner.model

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher

/**
 * The base class for all provider-specific scanner implementations.
 *
 * it implements the lifecycle (`init`, `release`) and the enable/disable state, so the provider
 * is only responsible for the hardware-specific scanning logic.
 */
abstract class BaseScanner : ScannerInterface {

    var scannerConfig: ScannerConfig? = null

    // The provider is ready to scan by default!
    private var _isEnabled: Boolean = true

    var listener: OnScanListener? = null

    /**
     * Storing the config is the only setup done here. The enabled flag is already true, so results
     * dispatch without calling enable().
     */
    override fun init(context: Context, config: ScannerConfig) {
        scannerConfig = config
    }

    override fun setLauncher(launcher: ActivityResultLauncher<Intent>?) {
        super.setLauncher(launcher)
    }

    override fun setOnScanListener(listener: OnScanListener?) {
        this.listener = listener
    }

    /**
     * Only a full release clears the config. The listener and enabled state survive either way.
     */
    override fun release(isChangingConfigurations: Boolean) {
        // The configuration is kept across configuration changes
        if (!isChangingConfigurations) {
            scannerConfig = null
        }
    }

    override fun enable() {
        _isEnabled = true
    }

    override fun disable() {
        _isEnabled = false
    }

    override fun isEnabled(): Boolean {
        return _isEnabled
    }

    /**
     * Forwards the scan result to the listener, or logs and drops it while the scanner is disabled.
     */
    fun dispatchScan(result: ScanResult) {
        // Scans arriving while disabled are dropped, not queued, so enabling later does not
        // deliver them. With no listener set, scans are dropped even when enabled.
        if (isEnabled()) {
            listener?.onScan(result)
        } else {
            Log.d(TAG, "Scanner is disabled. Ignoring received scan data: ${result.data}")
        }
    }

    /**
     * Forwards the error to the listener, or logs and drops it while the scanner is disabled.
     */
    fun dispatchError(error: Exception) {
        if (isEnabled()) {
            listener?.onError(error)
        } else {
            Log.d(TAG, "Scanner is disabled. Ignoring received error: ${error.message}")
        }
    }

    companion object {
        private const val TAG = "BaseScanner"
    }
}
