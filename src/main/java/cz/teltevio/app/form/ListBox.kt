/*
 * Describes a list-box form control that passes shared layout and label values to BoxControl and
 * adds a selected value and an item list.
 */
package cz.teltevio.app.form

/**
 * Only valid is mutable, defaulting to true; nothing here checks selectedValue against the item
 * values.
 */
data class ListBox(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    override val label: String?,
    override val enabled: Boolean,
    override val triggerChange: Boolean,
    override val labelPosition: PositionType,
    override val labelColor: String?,
    override val ratio: Int,
    val selectedValue: String?,
    val items: List<ListItem>,
    override var valid: Boolean = true
) : BoxControl(id, text, dock, invisible, children, label, enabled , triggerChange, labelPosition, labelColor, ratio, valid)
