/*
 * Callbacks through which form controls report user events; every callback except onCancel
 * receives the Control that raised it.
 */
package cz.teltevio.app.form

interface FormActionListener {
    /**
     * actionId is nullable, so implementations must handle actions that carry no id.
     */
    fun onControlAction(control: Control, actionId: String?)
    fun onCancel()
    fun onInputChanged(control: Control, value: String)
    fun onCheckBoxChanged(control: Control, isChecked: Boolean)
    fun onBrowseAction(control: Control, eventType: String, eventParams: Map<String, String>)
    fun onRichBoxChanged(control: Control, value: String)
    fun onRichBoxPinChanged(control: Control)
    fun onListBoxChanged(control: Control, value: String)
    fun onTabSelected(control: Control, tabIndex: Int)
}
