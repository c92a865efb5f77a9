/*
 * Contract for a control that reports its current selection as one String.
 */
package cz.teltevio.app.form

interface BrowseControl {
    fun getSelectedValues(): String
}
