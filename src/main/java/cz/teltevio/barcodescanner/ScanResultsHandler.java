package cz.teltevio.barcodescanner;

import java.util.List;

import unnamed.FrameImage;
import unnamed.Function;

/**
 * Holds the activity, frame and analyzer so that a detected barcode list can be handed to
 * processDetectedBarcodes later.
 */
public final class ScanResultsHandler implements Function {
    public final MlKitScannerActivity activity;
    public final FrameImage scope;
    public final MlKitScannerActivity.BarcodeAnalyzer analyzer;

    public ScanResultsHandler(MlKitScannerActivity activity, FrameImage scope, MlKitScannerActivity.BarcodeAnalyzer analyzer) {
        this.activity = activity;
        this.scope = scope;
        this.analyzer = analyzer;
    }

    @Override
    public Object invoke(Object barcodes) {
        // The argument must be a List; anything else fails at this cast.
        return MlKitScannerActivity.BarcodeAnalyzer.processDetectedBarcodes(activity, scope, analyzer, (List) barcodes);
    }
}
