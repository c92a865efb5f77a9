/*
 * Holds one Browse row as a list of string cell values.
 */
package cz.teltevio.app.form

data class BrowseRow(
    val values: List<String>
)
