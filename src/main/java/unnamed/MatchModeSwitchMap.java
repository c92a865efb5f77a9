/*
 * Maps each MatchMode ordinal to a case number: AT_LEAST to 1, EXACT to 2, and any other mode to
 * 0.
 */
package unnamed;

public abstract class MatchModeSwitchMap {

    public static final int[] $SwitchMap$unnamed$MatchRule$MatchMode;

    static {
        int[] iArr = new int[MatchRule.MatchMode.values().length];
        // Each NoSuchFieldError is caught on its own, so a missing constant leaves the other
        // entries filled.
        try {
            iArr[MatchRule.MatchMode.AT_LEAST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[MatchRule.MatchMode.EXACT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$MatchRule$MatchMode = iArr;
    }
}
