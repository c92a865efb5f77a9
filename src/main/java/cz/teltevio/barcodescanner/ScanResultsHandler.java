/*
 * Captures the activity, the camera frame and its analyzer, so a later call with the detected
 * barcode list can hand all four to BarcodeAnalyzer.processDetectedBarcodes.
 */
package cz.teltevio.barcodescanner;

import java.util.List;

import androidx.camera.core.ImageProxy;

import kotlin.jvm.functions.Function1;

public final class ScanResultsHandler implements Function1 {
    public final MlKitScannerActivity activity;
    public final ImageProxy imageProxy;
    public final MlKitScannerActivity.BarcodeAnalyzer analyzer;

    public ScanResultsHandler(MlKitScannerActivity activity, ImageProxy imageProxy, MlKitScannerActivity.BarcodeAnalyzer analyzer) {
        this.activity = activity;
        this.imageProxy = imageProxy;
        this.analyzer = analyzer;
    }

    @Override
    public Object invoke(Object barcodes) {
        return MlKitScannerActivity.BarcodeAnalyzer.processDetectedBarcodes(activity, imageProxy, analyzer, (List) barcodes);
    }
}
