/*
 * Immutable pair of a camera device handle and camera state info, either of which may be null.
 * Equality, hash code and string form are all built from these two fields. A second constructor
 * takes a defaults mask and swaps in null for each argument whose bit is set, so the no-argument
 * constructor passes mask 3 and gets both fields null.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AwaitOpenCameraResult {
    public final CameraDeviceHandle cameraDeviceWrapper;
    public final CameraStateInfo androidCameraState;

    public AwaitOpenCameraResult() {
        this(null, null, 3, null);
    }

    /**
     * Bit 1 clears the handle and bit 2 clears the state. For example, mask 2 keeps the given
     * handle and nulls the state, while mask 0 keeps both.
     */
    public AwaitOpenCameraResult(CameraDeviceHandle cameraDeviceWrapper, CameraStateInfo androidCameraState, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? null : cameraDeviceWrapper, (defaultsMask & 2) != 0 ? null : androidCameraState);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AwaitOpenCameraResult)) {
            return false;
        }
        AwaitOpenCameraResult awaitOpenCameraResult = (AwaitOpenCameraResult) obj;
        if (!Intrinsics.areEqual(this.cameraDeviceWrapper, awaitOpenCameraResult.cameraDeviceWrapper)) {
            return false;
        }
        return Intrinsics.areEqual(this.androidCameraState, awaitOpenCameraResult.androidCameraState);
    }

    @Override
    public final String toString() {
        return "AwaitOpenCameraResult(cameraDeviceWrapper=" + this.cameraDeviceWrapper + ", androidCameraState=" + this.androidCameraState + ')';
    }

    @Override
    public final int hashCode() {
        // Combines as 31 * hash(handle) + hash(state), with 0 for a null field. Two instances with
        // both fields null therefore hash to 0.
        int hashCode = (this.cameraDeviceWrapper == null ? 0 : this.cameraDeviceWrapper.hashCode()) * 31;
        return hashCode + (this.androidCameraState != null ? this.androidCameraState.hashCode() : 0);
    }

    public AwaitOpenCameraResult(CameraDeviceHandle cameraDeviceWrapper, CameraStateInfo androidCameraState) {
        this.cameraDeviceWrapper = cameraDeviceWrapper;
        this.androidCameraState = androidCameraState;
    }

}
