package cz.teltevio.app

import android.widget.AutoCompleteTextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.start.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** The app starts from its launcher entry, as Android starts it, on the login screen. */
@RunWith(AndroidJUnit4::class)
class AppStartTest : StandInTest() {

    @Test
    fun loginScreenShowsTheNoConnectionsStateOrTheSavedConnection() {
        launchApp().use { scenario ->
            val main = scenario.activity() as MainActivity
            // With no connection, the server URL label shows the no-connections text instead of an
            // address.
            assertEquals(main.getString(R.string.login_no_connections), main.tvServerUrl.text.toString())
            assertFalse(main.buttonLogin.isEnabled)
        }
        // Saved between the two launches, so the second start has to read it back from storage.
        connectionManager.addConnection(ConnectionProfile(name = "Sklad", url = standIn.baseUrl))
        launchApp().use { scenario ->
            val main = scenario.activity() as MainActivity
            // The only saved profile is preselected by its name.
            assertEquals("Sklad", main.findViewById<AutoCompleteTextView>(R.id.actv_connection).text.toString())
            // The server lists load before the stand-in stops.
            Screen.waitFor { main.buttonLogin.isEnabled }
        }
    }
}
