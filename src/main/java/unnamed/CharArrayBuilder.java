/*
 * Fixed-capacity char buffer whose toString returns only the first length chars.
 */
package unnamed;

public final class CharArrayBuilder {
    public char[] buffer;
    public String label;
    public int length;

    public CharArrayBuilder(int n){
        // capacity is n * 16, clamped to [60, 120]
        int growLength = n << 4;
        this.buffer = new char[growLength >= 60 ? (growLength <= 120 ? growLength : 120) : 60];
    }

    @Override
    public final String toString() {
        return new String(this.buffer, 0, this.length);
    }
}
