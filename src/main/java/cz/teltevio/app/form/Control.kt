/*
 * Sealed base holding the fields every form control shares.
 */
package cz.teltevio.app.form

sealed class Control(open val id: String?, open val text: String?, open val dock: DockType, open val invisible: Boolean, open val children: List<Control>) {

    /**
     * This and weight are set outside the constructor, so data-class equality and copy in
     * subclasses ignore them.
     */
    open var bgColor: String? = null
    var weight:Int = 0

}
