package cz.teltevio.app.di

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import unnamed.PrefsNameHelper

/**
 * Application dependency injection module.
 * Provides singleton instances of shared dependencies.
 */
object AppModule {

    /**
     * Provides the Gson instance for JSON serialization/deserialization.
     */
    fun provideGson(): Gson = Gson()

    /**
     * Provides access to SharedPreferences for settings storage.
     */
    fun provideSharedPreferences(context: Context): SharedPreferences {
        // Uses the same preferences file name as AppTheme, so values stored here are the ones
        // AppTheme.init and isDarkMode read.
        return context.getSharedPreferences(PrefsNameHelper.prefsName(context), Context.MODE_PRIVATE)
    }
}
