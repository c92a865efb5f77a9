/*
 * Defines an abstract base for labelled controls, passing id, text, dock, invisibility and
 * children to Control and adding label, enabled and change-trigger settings.
 */
package cz.teltevio.app.form

/**
 * Every property is read-only except valid, which starts as true and can change after
 * construction.
 */
abstract class BoxControl(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    open val label: String?,
    open val enabled: Boolean,
    open val triggerChange: Boolean,
    open val labelPosition: PositionType,
    //volitelne
    open val labelColor: String?,
    // Label width ratio (label:input)
    open val ratio: Int,
    open var valid: Boolean = true,
) : Control(id, text, dock, invisible, children)
