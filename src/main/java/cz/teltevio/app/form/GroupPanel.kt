/*
 * Adds labelPosition and ratio to the shared Control fields; no parameter has a default, so all
 * must be passed.
 */
package cz.teltevio.app.form

data class GroupPanel(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val labelPosition: PositionType,
    val ratio: Int
) : Control(id, text, dock, invisible, children)
