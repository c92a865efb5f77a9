/*
 * Defines the action identifiers that are stored as values in the key mapping table and turns them
 * into display labels; null or unknown identifiers show as Not Assigned.
 */
package cz.teltevio.app.settings

object KeyMapping {
    const val ACTION_SCAN = "SCAN"

    const val ACTION_ENTER = "ENTER"

    const val ACTION_ESC = "ESC"

    fun getActionName(action: String?): String =
        when (action) {
            ACTION_SCAN -> "Scan Barcode"
            ACTION_ENTER -> "Confirm (Enter)"
            ACTION_ESC -> "Cancel (Esc)"
            else -> "Not Assigned"
        }
}
