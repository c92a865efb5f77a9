/*
 * Lists the dock positions a control can carry, plus an Unknown entry.
 */
package cz.teltevio.app.form

enum class DockType{
        Top,
        Fill,
        Bottom,
        Unknown,
    }
