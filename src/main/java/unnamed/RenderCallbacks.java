/*
 * Contract for driving capture: metering, burst capture, torch and zoom return ListenableFuture
 * results, while flash mode, parameters, surface and lifecycle calls are synchronous. DEFAULT is
 * one shared instance.
 */
package unnamed;

import java.util.List;

public interface RenderCallbacks {

    DefaultCallbacks DEFAULT = new DefaultCallbacks();

    default void applyOptions(CaptureOptions captureOptions) {
    }

    ListenableFuture applyMetering(MeteringParams meteringParams);

    ListenableFuture captureBurst(List list, int flashMode, int torchMode);

    /**
     * Ignores its argument and returns an already completed future holding a new CaptureResult.
     */
    default ListenableFuture immediateResult(int i) {
        return Futures.immediateFuture(new CaptureResult());
    }

    void release();

    void reset();

    void setFlashMode(int mode);

    void setParams(CaptureParams muxerParams);

    ListenableFuture setTorch(boolean enabled);

    ListenableFuture setZoom(float zoom);

    SurfaceTarget getSurface();

    void setSurface(SurfaceTarget surfaceTarget);
}
