/*
 * Represents a control identified only by its typeName string.
 */
package cz.teltevio.app.form

/**
 * Every field except typeName has a default, and dock defaults to Top.
 */
data class GenericControl(
    override val id: String? = null,
    override val text: String? = null,
    override val dock: DockType = DockType.Top,
    override val invisible: Boolean = false,
    override val children: List<Control> = emptyList(),
    val typeName: String
) : Control(id, text, dock, invisible, children)
