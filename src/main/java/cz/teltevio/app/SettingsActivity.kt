/*
 * Shows the settings screen: a toolbar with a back arrow, insets applied edge to edge, and
 * SettingsFragment placed in its container.
 */
package cz.teltevio.app

import android.os.Bundle
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts [SettingsFragment], which also links to the connection and camera scanner settings.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar(getString(R.string.menu_settings), true)

        val mainView: View = findViewById(R.id.main)
        val appBarLayout: AppBarLayout = findViewById(R.id.app_bar_layout)
        val settingsContainer: View = findViewById(R.id.settings_container)
        setupEdgeToEdge(mainView, appBarLayout, settingsContainer)

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and replacing it would discard its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
    }
}
