package cz.teltevio.app

import cz.teltevio.app.form.AppTheme
import dagger.hilt.android.HiltAndroidApp

/**
 * The application: builds the Hilt graph (through [Hilt_TeltevioApplication]) and loads the
 * stored theme colour and compact mode before the first screen is drawn.
 */
@HiltAndroidApp
class TeltevioApplication : Hilt_TeltevioApplication() {
    override fun onCreate() {
        super.onCreate()
        AppTheme.init(this)
    }
}
