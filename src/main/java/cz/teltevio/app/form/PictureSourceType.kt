/*
 * Picture source choices, where All is its own value beside the other two.
 */
package cz.teltevio.app.form

enum class PictureSourceType {
    Camera,
    FileStorage,
    All
}
