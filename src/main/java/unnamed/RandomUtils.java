package unnamed;

import java.security.SecureRandom;

public class RandomUtils {
    public static int nextBoundedInt(int bound, SecureRandom random) {
        // Power of two: take the high bits directly.
        if ((-bound & bound) == bound) {
            // With bound 8, 31 random bits times 8 shifted right by 31 give a value from 0 to 7.
            return (int) ((long) bound * (random.nextInt() >>> 1) >> 31);
        }
        int bits;
        int value;
        // Reject values from the incomplete last range to avoid modulo bias.
        do {
            bits = random.nextInt() >>> 1;
            value = bits % bound;
        } while (bound - 1 + (bits - value) < 0);
        return value;
    }
}
