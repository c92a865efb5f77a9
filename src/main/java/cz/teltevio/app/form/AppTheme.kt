package cz.teltevio.app.form

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager

/**
 * Centralized theme system for consistent UI across the application.
 * Provides color palette, typography, and visual constants.
 *
 * Color palette is based on a single hex color (seed color) from which many
 * colors are derived by blending with fixed base colors or adjusting transparency.
 */
object AppTheme {

    // ===== SEED COLOR - Single hex value used to derive the application colors =====
    // Derived colors are computed from this seed using blend() and
    // transparency adjustments

    /** Current seed color as hex string (can be overridden via preferences) */
    private var seedColorHex: String = "#2196F3"  // Material Blue

    /** Current configurable seed color (can be overridden from preferences) */
    private var seedColor: Int = Color.parseColor("#2196F3")

    /**
     * Initializes the theme system from user preferences.
     */
    fun init(context: Context) {
        // Same preferences file as AppModule.provideSharedPreferences, so the theme reads the
        // stored settings directly.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val savedColor = prefs.getString("pref_theme_color", "#2196F3")
        // getString is typed nullable in Kotlin. The elvis keeps setSeedColor's argument non-null,
        // and an invalid stored hex is handled there.
        setSeedColor(savedColor ?: "#2196F3")

        // Initialize compact mode from preferences (default: true for compact mode)
        val compactMode = prefs.getBoolean("ui_compact_mode", true)
        // Dimens getters read this flag on every access, so views built before init use compact
        // sizes.
        Dimens.setCompactMode(compactMode)
    }

    /**
     * Determines if dark mode is active based on user preference.
     * Falls back to the system night mode when the preference is "system".
     *
     * @param context Android context to access resources and preferences
     * @return true if dark mode should be used, false for light mode
     */
    fun isDarkMode(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The preference is read fresh on each call. Any value other than "light" or "dark",
        // including a missing key, follows the system night mode.
        return when (prefs.getString("app_theme", "system")) {
            "light" -> false
            "dark" -> true
            else -> (context.resources.configuration.uiMode and
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES
        }
    }

    /** Returns the current seed color as hex string */
    fun getSeedColorHex(): String = seedColorHex

    /**
     * Updates the configurable seed color at runtime.
     * Falls back to the default seed color if the hex value is invalid.
     */
    fun setSeedColor(hex: String) {
        // The hex string is assigned before parsing. A parse failure must therefore reset both
        // fields, or getSeedColorHex would return a string that seedColor does not match.
        try {
            seedColorHex = hex
            seedColor = Color.parseColor(hex)
        } catch (e: IllegalArgumentException) {
            seedColorHex = "#2196F3"
            seedColor = Color.parseColor("#2196F3")
        }
    }

    /**
     * Blends two colors with a given ratio.
     * Used to generate derived colors from the seed color.
     *
     * @param color1 First color to blend
     * @param color2 Second color to blend
     * @param ratio Blend ratio (0.0 = 100% color1, 1.0 = 100% color2, 0.5 = equal mix)
     * @return Blended color
     */
    private fun blend(color1: Int, color2: Int, ratio: Float): Int {
        // Ratio 0.0 returns color1 unchanged and 1.0 returns color2. For example, ratio 0.08 keeps
        // 92% of color1.
        return ColorUtils.blendARGB(color1, color2, ratio)
    }

    /**
     * Lightens a color by blending it with white.
     *
     * @param color Color to lighten
     * @param amount Amount to lighten (0.0 = no change, 1.0 = pure white)
     * @return Lightened color
     */
    private fun lighten(color: Int, amount: Float): Int {
        // For example, lighten(seedColor, 0.3f) gives 70% seed and 30% white.
        return blend(color, Color.WHITE, amount)
    }

    /**
     * Dimension constants for spacing, margins, padding.
     */
    object Dimens {
        /**
         * Defaults to true, matching the preference default in init, so the compact values apply
         * until init runs.
         */
        private var isCompactMode = true

        /** Sets compact mode (read from SharedPreferences in [AppTheme.init]). */
        fun setCompactMode(enabled: Boolean) {
            isCompactMode = enabled
        }

        // Element spacing and margins
        val ELEMENT_MARGIN_DP: Int get() = if (isCompactMode) 1 else 2
        /**
         * Computed getters rather than constants, so a mode change applies to later reads. For
         * example, vertical padding is 8dp in compact mode and 16dp otherwise.
         */
        val ELEMENT_PADDING_VERTICAL_DP: Int get() = if (isCompactMode) 8 else 16

        // Fixed horizontal padding
        val ELEMENT_PADDING_HORIZONTAL_DP: Int get() = 8

        // Dropdown and list item padding
        val DROPDOWN_ITEM_PADDING_DP: Int get() = if (isCompactMode) 10 else 16

        // Universal label spacing (tight spacing between labels and inputs)
        const val INPUT_LABEL_SPACING_DP = 4
        const val INPUT_LABEL_VERTICAL_SPACING_DP = 4

        // Borders
        const val BORDER_WIDTH_NORMAL_DP = 1
        const val BORDER_WIDTH_FOCUS_DP = 2
        const val CORNER_RADIUS_DP = 6

        // Tab-specific
        const val TAB_FADING_EDGE_LENGTH_DP = 60

        // Container padding
        const val CONTAINER_PADDING_DP = 0

        // ScrollView fading edge (for scroll indicators on top/bottom)
        const val FADING_EDGE_LENGTH_DP = 16

        // Toolbar specific
        const val TOOLBAR_ELEMENT_PADDING_DP = 4
        const val TOOLBAR_ICON_SCALE = 0.8f
        const val TOOLBAR_TEXT_SIZE_SP = 16f

        // Text and element sizes
        const val TEXT_SIZE_SP = 14f
    }

    /**
     * Color palette, partly derived from the seed color.
     */
    object Colors {

        // Text colors
        fun textPrimary(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFFE0E0E0.toInt() else 0xFF1F1F1F.toInt()

        fun textSecondary(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFFB0B0B0.toInt() else 0xFF757575.toInt()

        /**
         * Seed-based colors are computed from the current seedColor on each call. Any Int a view
         * stored earlier keeps the old color after setSeedColor.
         */
        fun textHint(isDarkMode: Boolean): Int {
            val baseColor = if (isDarkMode) 0xFF808080.toInt() else 0xFF707070.toInt()
            // 65% base grey and 35% seed, so the hint color picks up the seed's tint.
            return blend(baseColor, seedColor, 0.35f)
        }

        fun textAccent(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(seedColor, Color.WHITE, 0.4f)
            else seedColor

        // Background colors
        fun windowBackground(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(Color.parseColor("#121212"), seedColor, 0.08f)
            else blend(Color.parseColor("#F0F0F0"), seedColor, 0.08f)

        fun surfaceBackground(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(Color.parseColor("#2C2C2C"), seedColor, 0.08f)
            else Color.WHITE

        fun inputBackgroundNormal(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFF252525.toInt() else 0xFFF0F0F0.toInt()

        fun inputBackgroundFocus(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFF353535.toInt() else 0xFFFFFFFF.toInt()

        fun disabledBackground(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFF424242.toInt() else 0xFFE0E0E0.toInt()

        // Button colors
        fun buttonBackgroundNormal(isDarkMode: Boolean): Int =
            if (isDarkMode) {
                val darkBase = 0xFF2A2A2A.toInt()
                // 85% dark grey and 15% seed keep the dark button close to the surface while still
                // tinted.
                blend(darkBase, seedColor, 0.15f)
            } else {
                blend(Color.WHITE, seedColor, 0.18f)
            }

        /**
         * The focused button leans strongly toward the seed: 70% seed over black in dark mode, 60%
         * over white in light mode.
         */
        fun buttonBackgroundFocus(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(Color.BLACK, seedColor, 0.7f)
            else blend(Color.WHITE, seedColor, 0.6f)

        fun buttonBorder(isDarkMode: Boolean): Int =
            if (isDarkMode) lighten(seedColor, 0.3f) else seedColor

        fun dropdownBackground(isDarkMode: Boolean): Int {
            val baseColor = if (isDarkMode) 0xFF2C2C2C.toInt() else 0xFFF8F8F8.toInt()
            return blend(baseColor, seedColor, 0.08f)
        }

        // Border colors
        fun inputBorder(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(0xFF606060.toInt(), seedColor, 0.4f)
            else blend(0xFF757575.toInt(), seedColor, 0.5f)

        fun inputBorderFocus(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFFAAAAAA.toInt() else 0xFF404040.toInt()

        // State colors (error, warning, success)
        // These colors are never affected by seed color
        const val COLOR_ERROR_HEX = "#D32F2F"     // Red
        const val COLOR_SUCCESS_HEX = "#4CAF50"   // Green
        /**
         * State colors are fixed strings and are never passed through blend, so setSeedColor does
         * not change them.
         */
        const val COLOR_WARNING_HEX = "#F57C00"   // Orange

        /**
         * Placeholder text color for masked text/binary fields (pure red)
         */
        fun placeholderText(): Int = Color.RED

        /**
         * Placeholder background color for masked text/binary fields (90% white + 10% red)
         */
        fun placeholderBackground(): Int = blend(Color.WHITE, Color.RED, 0.1f)

        // Text highlight color (derived from seed for color consistency)
        // Uses seed color with alpha 102 (~0.4) for semi-transparent background
        fun textHighlight(isDarkMode: Boolean): Int =
            ColorUtils.setAlphaComponent(seedColor, 102)

        // Toolbar colors
        fun toolbarBackground(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(Color.parseColor("#252525"), seedColor, 0.3f)
            else blend(seedColor, Color.BLACK, 0.1f)  // Seed color blend with black

        fun toolbarContent(isDarkMode: Boolean): Int = Color.WHITE  // Always white

        // Tab colors
        fun tabBackgroundActive(isDarkMode: Boolean): Int = Color.TRANSPARENT
        /**
         * Reuses the button background, so inactive tabs follow the same seed tint as buttons.
         */
        fun tabBackgroundInactive(isDarkMode: Boolean): Int = buttonBackgroundNormal(isDarkMode)
        fun tabBorder(isDarkMode: Boolean): Int =
            if (isDarkMode) lighten(seedColor, 0.4f) else seedColor

        // Control state colors
        fun controlActive(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(seedColor, Color.BLACK, 0.2f)
            else seedColor

        fun controlInactive(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFF606060.toInt()
            else 0xFF9E9E9E.toInt()

        // Form background
        fun formBaseBackground(isDarkMode: Boolean): Int =
            if (isDarkMode) 0xFF121212.toInt()
            else 0xFFFAFAFA.toInt()

        // Header text (seed color based)
        fun textHeader(isDarkMode: Boolean): Int =
            if (isDarkMode) blend(seedColor, Color.WHITE, 0.1f)
            else blend(seedColor, Color.BLACK, 0.2f)
    }

    /**
     * Typography: typefaces used by the form controls.
     */
    object Typography {
        // Medium-weight typeface for labels - lazy initialized, weight-based on API 28+
        val LABEL_TYPEFACE: Typeface by lazy {
            // API 28 added the weight-based create, where 500 is medium weight. Older versions
            // select the medium family by name. The lazy delegate creates the typeface once, on
            // first access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface.create(Typeface.DEFAULT, 500, false)
            } else {
                Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
        }
    }
}
