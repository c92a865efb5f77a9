/*
 * Holds an immutable description of a tabular browse control: the base control properties, which
 * features, buttons and navigation arrows are on, one row filter, and the columns and rows it
 * shows.
 */
package cz.teltevio.app.form

/**
 * The five base properties are overridden and also passed to Control's constructor; filterColumn
 * is an Int index.
 */
data class Browse(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val enableSorting: Boolean,
    val enableSelecting: Boolean,
    val multiSelect: Boolean,
    val selectFirstRow: Boolean,
    val rowFilter: Boolean,
    val filterColumn: Int,
    val filterOperator: FilterOperators,
    val filterValue: String?,
    val buttonOk: Boolean,
    val buttonCancel: Boolean,
    val buttonNew: Boolean,
    val buttonDelete: Boolean,
    val buttonCustom: Boolean,
    val buttonCustomLabel: String?,
    val navPrev: Boolean,
    val navNext: Boolean,
    val columns: List<BrowseColumn>,
    val rows: List<BrowseRow>
) : Control(id, text, dock, invisible, children)
