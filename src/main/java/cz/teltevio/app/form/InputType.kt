/*
 * Kinds of input an InputBox accepts; ordinals follow declaration order.
 */
package cz.teltevio.app.form

enum class InputType {
    Text,
    Number,
    Decimal,
    Password,
    Pin,
    Email,
}
