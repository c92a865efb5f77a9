/*
 * Represents the open camera state and wraps the opened CameraDevice. Equality and the hash code
 * depend only on that device, so two instances wrapping the same device are interchangeable.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CameraStateOpen extends CameraState {
    public final CameraDevice cameraDevice;

    public CameraStateOpen(CameraDevice cameraDevice) {
        super(null);
        this.cameraDevice = cameraDevice;
    }

    @Override
    public final String toString() {
        return "CameraStateOpen(cameraDevice=" + this.cameraDevice + ")";
    }

    @Override
    public final int hashCode() {
        return this.cameraDevice.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CameraStateOpen) {
                CameraStateOpen that = (CameraStateOpen)other;
                // Intrinsics.areEqual tolerates nulls on either side, unlike calling equals on the
                // field directly.
                if (Intrinsics.areEqual(this.cameraDevice, that.cameraDevice)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
