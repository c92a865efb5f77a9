/*
 * On the first edit made while the field has focus, sets the shared validity flag to false,
 * notifies onValidChanged, and restyles the border through
 * applyStandardInputStyleUpdateBorderStyle. This way, validation code sharing currentValid knows
 * the value must be checked again.
 */
package cz.teltevio.app.form

import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import kotlin.jvm.internal.Ref

// 📂 TextWatcher pro validaci a barvu okraje
internal class StandardInputStyleWatcher(
    private val et: EditText,
    private val currentValid: Ref.BooleanRef,
    private val onValidChanged: ((Boolean) -> Unit)?,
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
        if (et.hasFocus()) {
            // Only a true flag triggers the steps below. Later edits do nothing until other code
            // sets the flag back to true.
            val shouldValidate = currentValid.element
            if (shouldValidate) {
                currentValid.element = false
                // The callback is optional; when it is null, only the flag and the border change.
                onValidChanged?.invoke(false) // Nahlásíme nutnost revalidace
                applyStandardInputStyleUpdateBorderStyle(currentValid, generator, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, true)
            }
        }
    }
}
