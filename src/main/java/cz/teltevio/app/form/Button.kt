/*
 * Describes a button control: the base Control properties plus label, enabled state, action and
 * picture source.
 */
package cz.teltevio.app.form

/**
 * The five base properties are overridden and also handed to Control's constructor.
 */
data class Button(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val label: String?,
    val enabled: Boolean,
    val action: ButtonAction,
    val pictureSource: PictureSourceType
) : Control(id, text, dock, invisible, children)
