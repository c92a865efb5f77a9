package cz.teltevio.app.form

import android.widget.Spinner
import kotlin.jvm.internal.Ref

// 📊 onItemSelected pro sloupcový filter Browse komponenty (selectedFilterColIndex, currentOperatorKeys)
internal class BrowseColumnSelectionListener(
    private val selectedFilterColIndex: Ref.IntRef,
    private val browse: Browse,
    private val currentOperatorKeys: Ref.ObjectRef<List<FilterOperators>>,
    private val allOperatorKeys: List<FilterOperators>,
    private val opSpinner: Spinner,
    private val generator: ViewGenerator,
    private val selectedFilterOperator: Ref.ObjectRef<FilterOperators>,
    private val operatorsMap: Map<FilterOperators, String>
) : android.widget.AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        // A null parent or a non-String item falls back to an empty caption.
        val selectedCaption = (parent?.getItemAtPosition(position) as? String) ?: ""
        
        // Mapování captionu zpět na index v browse.columns
        selectedFilterColIndex.element = browse.columns.indexOfFirst { it.caption == selectedCaption && !it.invisible }
        
        // Update operátorů podle typu sloupce
        val selectedColumn = browse.columns.getOrNull(selectedFilterColIndex.element)
        // If no visible column has this caption, the index is -1 and selectedColumn is null, so the
        // column counts as non-string. Duplicate captions map to the first visible column.
        val isStringColumn = selectedColumn?.dataType?.equals("System.String", ignoreCase = true) == true
        // The operator spinner is refreshed with the string flag on every column change.
        generateBrowseUpdateOpSpinner(currentOperatorKeys, allOperatorKeys, opSpinner, generator, selectedFilterOperator, operatorsMap, isStringColumn)
    }
    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
}
