/*
 * A value-and-text pair held in a ListBox item list.
 */
package cz.teltevio.app.form

/**
 * Both fields are non-null.
 */
data class ListItem(
  val value: String,
  val text: String
)
