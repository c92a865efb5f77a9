package cz.teltevio.barcodescanner;

import unnamed.CompleteListener;
import unnamed.FrameImage;
import unnamed.SuccessListener;
import unnamed.TaskResult;

/**
 * arg's type depends on the role. It must be a FrameImage when used as a complete listener and a
 * ScanResultsHandler when used as a success listener. A mismatch throws ClassCastException.
 */
public final class ScanCallbackAdapter implements CompleteListener, SuccessListener {
    public final Object arg;

    public ScanCallbackAdapter(Object arg) {
        this.arg = arg;
    }

    @Override
    public void onComplete(TaskResult task) {
        MlKitScannerActivity.BarcodeAnalyzer.closeImageOnComplete((FrameImage) arg, task);
    }

    @Override
    public void onSuccess(Object result) {
        MlKitScannerActivity.BarcodeAnalyzer.notifyResult((ScanResultsHandler) arg, result);
    }
}
