package cz.teltevio.app

import android.app.Activity
import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import cz.teltevio.app.connections.ConnectionManager
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.start.Screen
import cz.teltevio.stubs.helios.HeliosStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The app starts from its launcher entry, as Android starts it, on the login screen. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun launch(check: (Activity) -> Unit) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launcher).use { it.onActivity(check) }
    }

    @Test
    fun savedConnectionIsPickedOnTheLoginScreen() {
        val standIn = HeliosStandIn.start()
        try {
            ConnectionManager(PreferenceManager.getDefaultSharedPreferences(context), Gson())
                .addConnection(ConnectionProfile(name = "Sklad", url = standIn.baseUrl))
            launch { activity ->
                assertTrue(activity is MainActivity)
                assertEquals("Sklad", activity.findViewById<AutoCompleteTextView>(R.id.actv_connection).text.toString())
                assertTrue(Screen.waitFor { activity.findViewById<AutoCompleteTextView>(R.id.actv_language).text.isNotEmpty() })
            }
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun withoutConnectionsTheFormIsDisabled() {
        launch { activity ->
            Screen.waitFor { true }
            assertEquals(context.getString(R.string.login_no_connections), activity.findViewById<TextView>(R.id.tv_server_url).text.toString())
            assertFalse(activity.findViewById<TextView>(R.id.button_login).isEnabled)
        }
    }
}
