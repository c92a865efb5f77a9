/*
 * Describes a checkbox as a BoxControl, passing its label, enabled state, change trigger, label
 * layout and validity up to that base constructor.
 */
package cz.teltevio.app.form

data class CheckBox(
    override val id: String?,
    override val text: String? ,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val checked: Boolean,
    override val triggerChange: Boolean,
    override val label: String?,
    override val labelPosition: PositionType,
    override val enabled: Boolean = true,
    override val labelColor: String? = null,
    override val ratio: Int = 50,
    override var valid: Boolean = true
) : BoxControl(id, text, dock, invisible, children, label, enabled, triggerChange, labelPosition, labelColor, ratio, valid)
