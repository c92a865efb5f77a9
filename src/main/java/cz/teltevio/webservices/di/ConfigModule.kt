package cz.teltevio.webservices.di

import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Timeouts from the settings screen. The preferences hold seconds as text; blank or 0 means the
 * default (10 s general, 60 s SOAP), as in SettingsFragment.
 */
@Module
@InstallIn(SingletonComponent::class)
object ConfigModule {

    @Provides
    fun provideTimeoutSettings(prefs: SharedPreferences): TimeoutSettings {
        val seconds = readSeconds(prefs, "pref_timeout_general", 10L)
        return TimeoutSettings(seconds, seconds, seconds)
    }

    @Provides
    fun provideSoapTimeoutSettings(prefs: SharedPreferences): SoapTimeoutSettings {
        val seconds = readSeconds(prefs, "pref_timeout_soap", 60L)
        return SoapTimeoutSettings(seconds, seconds)
    }

    private fun readSeconds(prefs: SharedPreferences, key: String, default: Long): Long =
        prefs.getString(key, null)?.trim()?.toLongOrNull()?.takeIf { it > 0 } ?: default
}
