/*
 * Keeps selectedFilterOperator in step with the operator spinner. It indexes currentOperatorKeys,
 * the list that is swapped whenever the filter column changes, so a spinner position always refers
 * to the operator list that is current at that moment.
 */
package cz.teltevio.app.form

import kotlin.jvm.internal.Ref

// 🔧 onItemSelected pro operátorový spinner Browse komponenty (selectedFilterOperator)
internal class OperatorSelectionListener(
    private val currentOperatorKeys: Ref.ObjectRef<List<FilterOperators>>,
    private val selectedFilterOperator: Ref.ObjectRef<FilterOperators>
) : android.widget.AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        // Positions outside the current list are ignored, and the previously chosen operator is
        // kept.
        if (position >= 0 && position < currentOperatorKeys.element.size) {
            selectedFilterOperator.element = currentOperatorKeys.element[position]
        }
    }
    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
}
