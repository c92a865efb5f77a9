/*
 * Shows the preferences from the camera scanner XML resource and recolours each list row whenever
 * RecyclerView attaches it. To do this, the row's adapter position is mapped back to its
 * Preference by flattening the visible preference tree in display order. The colour can then
 * depend on whether the row is a category or an enabled item. ThemeApplicator styles the whole row
 * first, and the title then gets an AppTheme colour for the current dark-mode state.
 */
package cz.teltevio.app.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import cz.teltevio.app.R
import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.util.ThemeApplicator

class CameraScannerSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_camera_scanner, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styling runs on every attach, not only when a row is created, so rows that are recycled
        // while scrolling are recoloured for their new position.
        listView.addOnChildAttachStateChangeListener(
            object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(itemView: View) {
                    applyThemeToPreferenceItem(itemView, listView)
                }

                override fun onChildViewDetachedFromWindow(view: View) {}
            },
        )
    }

    private fun applyThemeToPreferenceItem(itemView: View, parent: RecyclerView) {
        val holder = parent.getChildViewHolder(itemView)
        val position = holder?.absoluteAdapterPosition ?: RecyclerView.NO_POSITION
        // A row that is not yet bound, or is being removed, reports NO_POSITION and is left
        // unstyled.
        if (position == RecyclerView.NO_POSITION) return

        val isDarkMode = AppTheme.isDarkMode(requireContext())

        ThemeApplicator.applyTheme(itemView, isDarkMode)

        val titleView = itemView.findViewById<TextView>(android.R.id.title)
        titleView?.let {
            val preference = getPreferenceAt(position)
            when (preference) {
                is PreferenceCategory -> {
                    it.setTextColor(AppTheme.Colors.textAccent(isDarkMode))
                }

                else -> {
                    // Disabled preferences keep whatever title colour they already have; only
                    // enabled rows get the primary text colour.
                    if (preference?.isEnabled == true) {
                        it.setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the flat list on every call, so each attached row walks the whole tree. A position
     * past the end yields null, and then no colour is set.
     */
    private fun getPreferenceAt(position: Int): Preference? {
        val preferences = mutableListOf<Preference>()
        preferenceScreen.let { screen ->
            flatten(preferences, screen)
        }
        return preferences.getOrNull(position)
    }

    private fun flatten(
        preferences: MutableList<Preference>,
        preferenceGroup: PreferenceGroup,
    ) {
        // Pre-order walk: a group is added before its children. For a category with two visible
        // items, positions 0, 1 and 2 map to the category, the first item and the second item. A
        // hidden preference is skipped together with its whole subtree. A nested PreferenceScreen
        // counts as one row and is not descended into.
        for (i in 0 until preferenceGroup.preferenceCount) {
            val preference = preferenceGroup.getPreference(i)
            if (preference.isVisible) {
                preferences.add(preference)
                if (preference is PreferenceGroup &&
                    preference !is PreferenceScreen
                ) {
                    flatten(preferences, preference)
                }
            }
        }
    }
}
