/*
 * Describes a drawing-surface control with an optional size and line style on top of the shared
 * Control fields.
 */
package cz.teltevio.app.form

data class Canvas(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val width: Int?,
    val height: Int?,
    val lineColor: String?,
    val lineWidth: Int?
) : Control(id, text, dock, invisible, children)
