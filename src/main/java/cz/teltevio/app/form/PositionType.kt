/*
 * Label placement choices, used by ListBox for labelPosition.
 */
package cz.teltevio.app.form

enum class PositionType {
    Up,
    Left,
    Right,
    None
}
