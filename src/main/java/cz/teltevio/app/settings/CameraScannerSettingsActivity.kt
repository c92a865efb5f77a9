/*
 * Hosts the camera scanner preferences. It inflates the shared settings layout, sets up the
 * toolbar and edge-to-edge insets, and puts a new CameraScannerSettingsFragment into the settings
 * container.
 */
package cz.teltevio.app.settings

import android.os.Bundle
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import cz.teltevio.app.BaseActivity
import cz.teltevio.app.R

class CameraScannerSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar("Nastavení kamery", true)

        val mainView: View = findViewById(R.id.main)
        val appBarLayout: AppBarLayout = findViewById(R.id.app_bar_layout)
        val settingsContainer: View = findViewById(R.id.settings_container)
        setupEdgeToEdge(mainView, appBarLayout, settingsContainer)

        // replace removes whatever fragment already sits in the container, so running onCreate
        // again swaps in a fresh fragment instead of stacking a second one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings_container, CameraScannerSettingsFragment())
            .commit()
    }
}
