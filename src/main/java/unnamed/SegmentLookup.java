/*
 * Finds which segment of a segmented byte buffer covers a byte offset. It does this with a binary
 * search of the buffer's directory for offset + 1.
 */
package unnamed;

public abstract class SegmentLookup {
    public static final int findSegmentIndex(SegmentedBytes buffer, int offset) {
        int[] directory = buffer.getDirectory$okio();
        int target = offset + 1;
        int segmentCount = buffer.getSegments$okio().length;
        int low = 0;
        int high = segmentCount - 1;
        // Binary search over the directory; a miss yields the insertion point.
        while (true) {
            if (low > high) {
                int index = -low - 1;
                // Since low is never negative, index is always negative and ~index equals low, the
                // first entry above the target. For example, with directory [4, 10] and offset 5,
                // the target is 6, low ends at 1 and 1 is returned.
                return index >= 0 ? index : ~index;
            }
            int mid = (low + high) >>> 1;
            int midValue = directory[mid];
            if (midValue < target) {
                low = mid + 1;
            } else if (midValue <= target) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
    }
}
