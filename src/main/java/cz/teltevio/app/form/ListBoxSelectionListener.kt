/*
 * Reports a user's dropdown choice to the generator's action listener as the chosen item's value.
 * The first selection callback is skipped through a shared flag, because it fires when the Spinner
 * is set up, not when the user picks.
 */
package cz.teltevio.app.form

import kotlin.jvm.internal.Ref

// 📟 Dropdown výběr Spinneru
internal class ListBoxSelectionListener(
    private val isInitialSelection: Ref.BooleanRef,
    private val listBox: ListBox,
    private val generator: ViewGenerator,
) : android.widget.AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: android.widget.AdapterView<*>?, v: android.view.View?, pos: Int, id: Long) {
        // The flag is reset after one swallowed call, so every later selection is reported.
        if (isInitialSelection.element) {
            isInitialSelection.element = false
            return
        }
        // A position outside items gives an empty value instead of throwing.
        val selValue = listBox.items.getOrNull(pos)?.value ?: ""
        if (listBox.triggerChange) generator.actionListener.onListBoxChanged(listBox, selValue)
    }
    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
}
