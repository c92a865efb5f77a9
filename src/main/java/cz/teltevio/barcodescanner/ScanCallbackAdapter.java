package cz.teltevio.barcodescanner;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * arg's type depends on the role. It must be an ImageProxy when used as a complete listener and a
 * ScanResultsHandler when used as a success listener. A mismatch throws ClassCastException.
 */
public final class ScanCallbackAdapter implements OnCompleteListener, OnSuccessListener {
    public final Object arg;

    public ScanCallbackAdapter(Object arg) {
        this.arg = arg;
    }

    @Override
    public void onComplete(Task task) {
        MlKitScannerActivity.BarcodeAnalyzer.closeImageOnComplete((ImageProxy) arg, task);
    }

    @Override
    public void onSuccess(Object result) {
        MlKitScannerActivity.BarcodeAnalyzer.notifyResult((ScanResultsHandler) arg, result);
    }
}
