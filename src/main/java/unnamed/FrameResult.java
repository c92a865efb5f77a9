/*
 * Value object pairing an int status with optional frame metadata; equals and hashCode both use
 * the two fields. The masked constructor follows Kotlin's default-argument form, in which bit 2 of
 * the mask puts null in place of frameMetadata.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Status of a processed frame, with its metadata if available.
 */
public final class FrameResult {
    public final int status;
    public final FrameMetadata frameMetadata;

    public FrameResult(int status, FrameMetadata frameMetadata, int mask, DefaultConstructorMarker marker) {
        this(status, (mask & 2) != 0 ? null : frameMetadata, null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FrameResult)) {
            return false;
        }
        FrameResult other = (FrameResult) o;
        int otherStatus = other.status;
        StatusCompanion companion = Status.Companion;
        // Statuses are compared as raw ints. Metadata is compared with Intrinsics.areEqual, which
        // treats two nulls as equal.
        if (this.status == otherStatus) {
            if (!Intrinsics.areEqual(frameMetadata, other.frameMetadata)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        StatusCompanion companion = Status.Companion;
        // Uses the 31-multiplier combine, and null metadata adds 0. For example, status 2 with no
        // metadata hashes to 2 * 31 = 62.
        int result = Integer.hashCode(this.status) * 31;
        FrameMetadata frameMetadata = this.frameMetadata;
        return result + (frameMetadata == null ? 0 : frameMetadata.hashCode());
    }

    @Override
    public final String toString() {
        StatusCompanion companion = Status.Companion;
        // The text is labelled Result3A and wraps the status, as in
        // Result3A(status=Status(value=2), frameMetadata=null).
        return "Result3A(status=" + String.valueOf("Status(value=" + this.status + ")") + ", frameMetadata=" + frameMetadata + ")";
    }

    public FrameResult(int status, FrameMetadata frameMetadata, DefaultConstructorMarker marker) {
        this.status = status;
        this.frameMetadata = frameMetadata;
    }
}
