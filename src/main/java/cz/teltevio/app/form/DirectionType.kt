/*
 * Lists the two orientations a Buttons control can take through its direction field.
 */
package cz.teltevio.app.form

enum class DirectionType {
    Horizontal,
    Vertical,
}
