/*
 * Pairs an optional id with an optional display label for one tab.
 */
package cz.teltevio.app.form

data class TabDefinition(
    val id: String?,
    val label: String?
)
