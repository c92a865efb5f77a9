/*
 * Marks a RichBox as needing validation again on the first edit made while it has focus, and
 * restyles its border through generateRichBoxUpdateBorderStyle using both the focused and the
 * normal colours and widths.
 */
package cz.teltevio.app.form

import android.graphics.drawable.GradientDrawable

// 📂 TextWatcher pro RichBox
internal class RichBoxTextWatcher(
    private val et: RichBoxEditText,
    private val richBox: RichBox,
    private val generator: ViewGenerator,
    private val border: GradientDrawable,
    private val activeBg: Int,
    private val borderFocusWidth: Int,
    private val normalBg: Int,
    private val borderNormalWidth: Int
) : android.text.TextWatcher {
    override fun afterTextChanged(s: android.text.Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Agresivní kontrola: Pokud uživatel jakkoli změní obsah, musíme ověřit validitu
        if (et.hasFocus() && richBox.valid) {
            richBox.valid = false
            generateRichBoxUpdateBorderStyle(richBox, generator, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, true)
        }
    }
}
