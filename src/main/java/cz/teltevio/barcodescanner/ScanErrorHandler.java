package cz.teltevio.barcodescanner;

import unnamed.FailureListener;

/**
 * Holds no state; every failure is forwarded to the shared static onScanFailed.
 */
public final class ScanErrorHandler implements FailureListener {
    @Override
    public void onFailure(Exception exception) {
        MlKitScannerActivity.BarcodeAnalyzer.onScanFailed(exception);
    }
}
