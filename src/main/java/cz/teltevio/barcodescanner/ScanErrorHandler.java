/*
 * Passes a failed task's exception straight to BarcodeAnalyzer.onScanFailed; the handler holds no
 * state.
 */
package cz.teltevio.barcodescanner;

import com.google.android.gms.tasks.OnFailureListener;

public final class ScanErrorHandler implements OnFailureListener {
    @Override
    public void onFailure(Exception exception) {
        MlKitScannerActivity.BarcodeAnalyzer.onScanFailed(exception);
    }
}
