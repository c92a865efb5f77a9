/*
 * Hosts a Browse table whose state and behaviour come from shared Ref holders and a mutable set of
 * selected row indices, which other code fills in and also reads. Printable key presses typed
 * while focus is elsewhere are sent to the filter input. Focus requests are offered to
 * focusDelegate first. saveState and restoreState carry the selection, the focused row and the
 * filter text through a Bundle under three fixed keys. Until the Refs are populated,
 * getSelectedValues returns an empty string and focus requests use the default RelativeLayout
 * behaviour.
 */
package cz.teltevio.app.form

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import kotlin.jvm.internal.Ref

// 📜 Kontejner Browse (tabulka se sloupci)
internal class BrowseContainer(
    private val getSelectedValuesRef: Ref.ObjectRef<(() -> String)?>,
    private val selectedIndices: MutableSet<Int>,
    private val focusedRowIndex: Ref.IntRef,
    private val filterInputRef: Ref.ObjectRef<View?>,
    private val updateRowSelectionUIRef: Ref.ObjectRef<(() -> Unit)?>,
    private val focusDelegate: Ref.ObjectRef<(() -> Boolean)?>,
    context: android.content.Context
) : RelativeLayout(context), StatefulControl, BrowseControl {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Přesměruj znak na filtrInput
        if (event.action == KeyEvent.ACTION_DOWN) {
            val focused = findFocus()
            val input = filterInputRef.element
            // Redirection happens only when a filter input exists, is enabled and does not already
            // hold focus, so typing inside the filter itself goes through normal dispatch.
            if (input != null && input.isEnabled && focused != input) {
                val keyCode = event.keyCode
                val unicode = event.unicodeChar
                // Automaticky přesměruj pouze tisknutelné znaky (nenulový unicode),
                // kromě kláves enter, tab, mezera, escape a backspace.
                if (unicode > 0 && 
                    keyCode != KeyEvent.KEYCODE_ENTER &&
                    keyCode != KeyEvent.KEYCODE_TAB &&
                    keyCode != KeyEvent.KEYCODE_SPACE &&
                    keyCode != KeyEvent.KEYCODE_ESCAPE &&
                    keyCode != KeyEvent.KEYCODE_DEL
                ) {
                    // Přesměruj fokus a pošli znak
                    val editText = input as? EditText
                    if (editText != null) {
                        editText.requestFocus()
                        // setText replaces the whole filter content with the single typed
                        // character rather than appending it. For example, pressing "a" while a
                        // row has focus leaves the filter text as "a".
                        editText.setText(unicode.toChar().toString())
                        // Lambda - kurzor na konec
                        editText.post { editText.setSelection(editText.text.length) }
                        // Consuming the event stops the character from also reaching the focused
                        // row. A filter input that is not an EditText falls through to normal
                        // dispatch.
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getSelectedValues(): String {
        // Returns an empty string while no provider lambda has been assigned.
        return getSelectedValuesRef.element?.invoke() ?: ""
    }

    /**
     * Deleguje rozhodování na lambdu focusDelegate.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean {
        val delegate = focusDelegate.element
        if (delegate != null) {
            // A delegate that returns false does not block focus; execution continues to the
            // parent's default handling.
            if (delegate.invoke()) return true
        }
        // Fallback – standardní chování parenta
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * restoreState obnoví výběr, fokus a filtr a znovu aplikuje vizuál řádků
     */
    override fun restoreState(state: Bundle?) {
        if (state == null) return
        state.getIntArray("selected_indices")?.let { 
            selectedIndices.clear()
            // The saved indices replace the current selection completely, and only when the key is
            // present. Duplicate values collapse in the set.
            selectedIndices.addAll(it.toSet())
        }
        // When the key is missing, -1 is stored, meaning no focused row.
        focusedRowIndex.element = state.getInt("focused_row_index", -1)
        state.getString("filter_text")?.let { (filterInputRef.element as? EditText)?.setText(it) }
        // Znovu aplikuj vizuál řádků
        updateRowSelectionUIRef.element?.invoke()
    }

    override fun saveState(): Bundle {
        val state = Bundle()
        state.putIntArray("selected_indices", selectedIndices.toIntArray())
        state.putInt("focused_row_index", focusedRowIndex.element)
        val filterInput = filterInputRef.element as? EditText
        // The filter_text key is written only when the filter input is an EditText, so
        // restoreState then leaves the filter untouched.
        filterInput?.text?.toString()?.let { state.putString("filter_text", it) }
        return state
    }

}
