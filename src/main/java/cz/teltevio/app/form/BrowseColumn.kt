/*
 * Describes one column of a Browse: caption, data type, visibility, type and sorting.
 */
package cz.teltevio.app.form

data class BrowseColumn(
    val caption: String?,
    val dataType: String?,
    val invisible: Boolean,
    val type: String?,
    val sorting: String?
)
