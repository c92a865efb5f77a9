/*
 * Models a form as a Control carrying form-wide settings for title, sound, vibration, focus and
 * picture capture.
 */
package cz.teltevio.app.form

/**
 * Dock defaults to Fill, children has no default, and bgColor is the only reassignable field.
 */
data class Form(
    override val id: String? = null,
    override val text: String? = null,
    override val dock: DockType = DockType.Fill,
    override val invisible: Boolean = false,
    override val children: List<Control>,
    val title: String?,
    override var bgColor: String?,
    val audio: String?,
    val vibrate: Int?,
    val triggerCodeScanned: Boolean,
    val focusedObjectId: String?,
    val autoGetPicture: Boolean,
    val pictureSource: PictureSourceType
) : Control(id, text, dock, invisible, children)
