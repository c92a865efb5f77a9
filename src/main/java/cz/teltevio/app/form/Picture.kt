/*
 * An image control whose url and base64Data are both nullable; nothing here requires either one to
 * be set.
 */
package cz.teltevio.app.form

data class Picture(
  override val id: String?,
  override val text: String?,
  override val dock : DockType,
  override val invisible: Boolean,
  override val children: List<Control>,
  val url: String?,
  val base64Data: String?
): Control(id, text, dock, invisible, children)
