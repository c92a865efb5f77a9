/*
 * Describes a camera stream as an int format plus a list of outputs, printed through FormatNames.
 * The nested Config holds output configurations and an optional image source configuration, and
 * its constructor rejects outputs whose formats differ. The constructors taking a mask and a
 * DefaultConstructorMarker follow Kotlin's default-argument form, where bit 2 of the mask stands
 * for an omitted imageSourceConfig.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A camera stream with its format and outputs.
 */
public final class CameraStream {
    public final int format;
    public final List outputs;

    public CameraStream(int format, List outputs, DefaultConstructorMarker marker) {
        // getClass() throws NullPointerException on a null list before any field is assigned.
        outputs.getClass();
        this.format = format;
        this.outputs = outputs;
    }

    @Override
    public final String toString() {
        // Only the format name appears in the text; the outputs are left out.
        return FormatNames.nameOf(format);
    }

    /**
     * Outputs of a stream, which must all share one format, and an optional image source configuration.
     */
    public static final class Config {
        public static final Companion Companion = new Companion(null);
        public final List outputs;
        public final ImageSourceConfig imageSourceConfig;

        public Config(List<? extends OutputConfig> outputs, ImageSourceConfig imageSourceConfig) {
            outputs.getClass();
            this.outputs = outputs;
            this.imageSourceConfig = imageSourceConfig;
            OutputConfig first = (OutputConfig) CollectionUtils.first(outputs);
            // The format check needs at least one output; when the list is empty the constructor
            // returns here with the fields already set.
            if (outputs.isEmpty()) {
                return;
            }
            Iterator<? extends OutputConfig> iterator = outputs.iterator();
            while (iterator.hasNext()) {
                int format = iterator.next().format;
                int firstFormat = first.format;
                StreamFormatCompanion formatCompanion = StreamFormat.Companion;
                // Every output, the first included, is compared with the first one's format; for
                // example, formats [1, 1, 2] fail on the third output.
                if (format != firstFormat) {
                    Checks.fail("All outputs must have the same format!");
                    // This line runs only if Checks.fail returns, and then throwing null raises a
                    // NullPointerException.
                    throw null;
                }
            }
        }

        @Override
        public final String toString() {
            return "CameraStream.Config(outputs=" + outputs + ", imageSourceConfig=" + imageSourceConfig + ")";
        }

        public Config(List list, ImageSourceConfig imageSourceConfig, int mask, DefaultConstructorMarker marker) {
            // When mask bit 2 is set, null replaces the passed imageSourceConfig. For example,
            // mask 2 with any value yields a Config without an image source.
            this(list, (mask & 2) != 0 ? null : imageSourceConfig);
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {}
        }
    }
}
