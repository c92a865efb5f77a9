/*
 * Describes one form input box as a Control whose shared fields pass straight to the base
 * constructor, plus label, note, placeholder and input-type settings.
 */
package cz.teltevio.app.form

/**
 * Only valid is a var, so changing it also changes this record's equals and hashCode results.
 */
data class RichBox(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    var valid: Boolean,
    val hasText: Boolean,
    val label: String?,
    val labelColor: String?,
    val note: String?,
    val noteColor: String?,
    val readOnly: Boolean,
    val pinned: Boolean?,
    val placeholder: String?,
    val confirmed: Boolean,
    val inputType: InputType
) : Control(id, text, dock, invisible, children)
