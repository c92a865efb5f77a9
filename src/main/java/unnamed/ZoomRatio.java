/*
 * Holds a zoom ratio with its minimum and maximum bounds as a value type, compared field by field.
 * The second constructor derives the ratio from a linear zoom value and the bounds before
 * delegating to the first.
 */
package unnamed;

public final class ZoomRatio implements ZoomInfo {

    public final float zoomRatio;

    public final float minZoomRatio;

    public final float maxZoomRatio;

    // Maps a linear zoom value onto a zoom ratio between the given bounds
    private static float resolveZoomRatio(LinearZoom linearZoom, float minZoomRatio,
            float maxZoomRatio) {
        // getClass throws NullPointerException on a null linear zoom.
        linearZoom.getClass();
        float value = linearZoom.value;
        // Values within two ulps of 1 or 0 map exactly to the max or min. Other values interpolate
        // linearly in 1/ratio and are then clamped; for example min 1, max 4, value 0.5 give 1 /
        // (1 - 0.75 * 0.5) = 1.6.
        return Math.abs(value - 1.0f) < Math.ulp(Math.abs(value - 1.0f)) * 2.0
                ? maxZoomRatio
                : Math.abs(value - 0.0f) < Math.ulp(Math.abs(value - 0.0f)) * 2.0
                        ? minZoomRatio
                        : RangeUtils.clamp(1.0f / ((1.0f / minZoomRatio) - ((1.0f / minZoomRatio) - (1.0f / maxZoomRatio)) * value), minZoomRatio, maxZoomRatio);
    }

    public ZoomRatio(
            float zoomRatio,
            float minZoomRatio,
            float maxZoomRatio) {
        this.zoomRatio = zoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public ZoomRatio(
            LinearZoom linearZoom,
            float minZoomRatio,
            float maxZoomRatio) {
        this(resolveZoomRatio(linearZoom, minZoomRatio, maxZoomRatio), minZoomRatio, maxZoomRatio);
    }


    @Override
    public final float getZoomRatio() {
        return this.zoomRatio;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ZoomRatio)) {
            return false;
        }

        ZoomRatio other = (ZoomRatio) object;
        // Float.compare treats NaN as equal to itself and 0.0 and -0.0 as different, unlike ==.
        if (Float.compare(zoomRatio, other.zoomRatio) != 0) {
            return false;
        }

        if (Float.compare(minZoomRatio, other.minZoomRatio) != 0) {
            return false;
        }

        return Float.compare(maxZoomRatio, other.maxZoomRatio) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields equals compares, in the same order, each step multiplied
        // by 31.
        return ((((Float.hashCode(zoomRatio) * 31) + Float.hashCode(minZoomRatio)) * 31) + Float.hashCode(maxZoomRatio));
    }

    @Override
    public final String toString() {
       return "ZoomValue(zoomRatio=" + zoomRatio + ", minZoomRatio=" + minZoomRatio + ", maxZoomRatio=" + maxZoomRatio + ")";
    }

    public static final class LinearZoom {

        public final float value;

        public LinearZoom(float value) {
            this.value = value;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LinearZoom)) {
                return false;
            }
            // Uses Float.compare for the same NaN and signed-zero rules as the outer class.
            return Float.compare(this.value, ((LinearZoom) other).value) == 0;
        }

        @Override
        public final int hashCode() {
            return Float.hashCode(this.value);
        }

        @Override
        public final String toString() {
            return "LinearZoom(value=" + this.value + ")";
        }
    }
}
