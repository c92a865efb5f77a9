package cz.teltevio.app.form

/**
 * ratio is the label-to-input width ratio. valid is the only mutable property and starts as true.
 */
abstract class BoxControl(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val label: String?,
    val enabled: Boolean,
    val triggerChange: Boolean,
    val labelPosition: PositionType,
    //volitelne
    val labelColor: String?,
    // Label width ratio (label:input)
    val ratio: Int,
    var valid: Boolean = true,
) : Control(id, text, dock, invisible, children)
