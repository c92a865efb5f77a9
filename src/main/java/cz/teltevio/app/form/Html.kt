/*
 * Adds an optional content string to the shared Control fields; every parameter is required.
 */
package cz.teltevio.app.form

data class Html(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val content: String?
) : Control(id, text, dock, invisible, children)
