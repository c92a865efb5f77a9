/*
 * Lists the two actions a Button can carry in its action field.
 */
package cz.teltevio.app.form

enum class ButtonAction {
    Default, GetPicture
}
