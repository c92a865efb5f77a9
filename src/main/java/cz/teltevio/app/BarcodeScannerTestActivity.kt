/*
 * Shows what the scanner reads on a test screen. The base activity delivers each scan to
 * handleScanResult on the main thread, and this screen replaces its text with one description
 * block per code. GS1 element lines are added only when Gs1Parser accepts the result. Two switches
 * drive the shared scanner through the base class: one enables or disables it, and the other
 * reinitialises it for single or multiple scans.
 */
package cz.teltevio.app

import android.os.Bundle
import cz.teltevio.app.databinding.ActivityBarcodeScannerTestBinding
import cz.teltevio.barcodescanner.model.Gs1Parser
import cz.teltevio.barcodescanner.model.ScanResult

/**
 * Scanner test screen: shows each scan's data, symbology and GS1 elements.
 */
class BarcodeScannerTestActivity : BaseActivity() {
    private lateinit var binding: ActivityBarcodeScannerTestBinding

    override val autoEnableScanner: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeScannerTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar("Test skeneru", true)

        setupEdgeToEdge(binding.main, binding.appBarLayout, binding.contentBarcodeScanner)

        // The switch starts in the state the base class gave the scanner in onCreate, so switch
        // and scanner agree before any toggle.
        binding.switchScannerEnabled.isChecked = autoEnableScanner
        binding.switchScannerEnabled.setOnCheckedChangeListener { _, isChecked ->
            setScannerEnabled(isChecked)
        }
        // initScanner releases the scanner, rebuilds it with the new multi-scan flag and then
        // re-applies the enabled state.
        binding.switchMultiScan.setOnCheckedChangeListener { _, isChecked ->
            initScanner(allowMultiple = isChecked)
        }
        binding.buttonScan.setOnClickListener { startScan() }
    }

    override fun handleScanResult(result: ScanResult) {
        // A multi scan lists every code; a single scan is its own only result.
        val results = result.allResults.ifEmpty { listOf(result) }
        // Blocks are separated by a blank line, and each scan replaces the previous text rather
        // than adding to it.
        binding.textViewScannedData.text = results.joinToString("\n\n") { describe(it) }
    }

    private fun describe(result: ScanResult): String = buildString {
        append("Data: ").append(result.data)
        append("\nSymbologie: ").append(result.symbology.name)
            .append(" (").append(result.originalSymbologyName).append(")")
        if (Gs1Parser.isGs1(result)) {
            Gs1Parser.parse(result.data).forEach { append("\n").append(it) }
        }
    }
}
