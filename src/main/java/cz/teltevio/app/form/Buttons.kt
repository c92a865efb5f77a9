/*
 * Describes a form control that adds a layout direction to the fields every Control carries.
 */
package cz.teltevio.app.form

data class Buttons(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val direction: DirectionType
) : Control(id, text, dock, invisible, children)
