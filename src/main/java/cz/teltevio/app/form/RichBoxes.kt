package cz.teltevio.app.form

/**
 * Carries only the shared Control fields.
 */
data class RichBoxes(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>
) : Control(id, text, dock, invisible, children)
