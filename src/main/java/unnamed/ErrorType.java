/*
 * Named error categories whose string form is the bare name. The camera-error subtype always uses
 * the name GRAPH_ERROR and adds a numeric error code and a retry flag.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ErrorType {
    public final String name;

    public static final class CameraError extends ErrorType {
        public final int cameraError;
        public final boolean willAttemptRetry;

        public CameraError(int cameraError, boolean willAttemptRetry, DefaultConstructorMarker marker) {
            super("GRAPH_ERROR");
            this.cameraError = cameraError;
            this.willAttemptRetry = willAttemptRetry;
        }

        @Override
        public final String toString() {
            // The numeric code is shown through CameraErrorNames.nameOf rather than as a raw
            // number.
            return this.name + "(cameraError=" + CameraErrorNames.nameOf(this.cameraError) + ", willAttemptRetry=" + this.willAttemptRetry + ')';
        }
    }


    public ErrorType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
