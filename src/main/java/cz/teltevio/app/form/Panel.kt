/*
 * A container control that passes its children to Control and adds a free-text direction and a
 * responsive flag.
 */
package cz.teltevio.app.form

data class Panel(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val direction: String,
    val responsive: Boolean
) : Control(id, text, dock, invisible, children)
