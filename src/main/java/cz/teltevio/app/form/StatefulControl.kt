/*
 * Declares a paired save and restore contract for control state kept in Bundles.
 */
package cz.teltevio.app.form

import android.os.Bundle

interface StatefulControl {
    fun saveState(): Bundle?
    fun restoreState(state: Bundle?)
}
