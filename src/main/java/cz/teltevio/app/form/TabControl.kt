/*
 * Describes a tabbed Control: its shared fields, the tab definitions and which tab position is
 * selected.
 */
package cz.teltevio.app.form

data class TabControl(
    override val id: String?,
    override val text: String?,
    override val dock: DockType,
    override val invisible: Boolean,
    override val children: List<Control>,
    val selectedIndex: Int,
    val tabs: List<TabDefinition>
) : Control(id, text, dock, invisible, children)
