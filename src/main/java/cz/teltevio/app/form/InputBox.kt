/*
 * Describes a text input control, passing its shared fields straight to the BoxControl constructor
 * alongside input-specific options.
 */
package cz.teltevio.app.form

/**
 * Only valid is mutable, defaulting to true; being a constructor property, changing it changes
 * equals and hashCode.
 */
data class InputBox(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,

    // specific fields
    override val label: String?,
    val placeholder: String?,
    val multiline: Boolean,
    val lines: Int?,
    val selectAll: Boolean,
    override val enabled: Boolean,
    val clearButton: Boolean,
    val inputType: InputType,
    override val triggerChange: Boolean,
    override val labelPosition: PositionType,
    override val labelColor: String?,
    override val ratio: Int,
    override var valid: Boolean = true,
): BoxControl(id, text, dock, invisible, children, label, enabled, triggerChange, labelPosition, labelColor, ratio, valid)
