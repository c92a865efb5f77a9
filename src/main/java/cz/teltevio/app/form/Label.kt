/*
 * Describes a styled text label that extends Control directly, without BoxControl fields.
 */
package cz.teltevio.app.form

/**
 * Only italic has a default value, false.
 */
data class Label(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,

    // specific fields
    val bold: Boolean,
    val italic: Boolean = false,
    val textColor: String?,
    val align: String?
): Control(id, text, dock, invisible, children)
