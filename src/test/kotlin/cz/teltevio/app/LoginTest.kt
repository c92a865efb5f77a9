package cz.teltevio.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.start.Screen
import cz.teltevio.stubs.helios.HeliosStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The login screen's jobs, run from the app's launcher against the Helios stand-in. */
@RunWith(AndroidJUnit4::class)
class LoginTest : StandInTest() {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Default shared preferences of the application; the timeout test writes pref_timeout_soap
     * here while the screen is already up, and the login request that follows is limited by it.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Lazy, so standIn.baseUrl is read on first use inside a test rather than while the test
     * instance is being built.
     */
    private val sklad by lazy { ConnectionProfile(name = "Sklad", url = standIn.baseUrl) }
    private val domena by lazy { ConnectionProfile(name = "Doména", url = standIn.ntlmBaseUrl, domain = "TELTEVIO") }

    /** Stores the connections, launches the app as Android does and waits for the first pick to settle. */
    private fun start(vararg stored: ConnectionProfile): ActivityScenario<Activity> {
        // Profiles must be stored before launch so the screen finds them when it loads its
        // connections; with none stored the button stays disabled, so settle's assertion would
        // fail, hence the isNotEmpty guard.
        stored.forEach { connectionManager.addConnection(it) }
        return launchApp().also { if (stored.isNotEmpty()) settle(it.screen()) }
    }

    /**
     * The launcher activity is cast to MainActivity; the cast throws if a different screen is
     * started.
     */
    private fun ActivityScenario<Activity>.screen() = activity() as MainActivity

    /** Waits until no request holds the login screen's input. */
    private fun settle(main: MainActivity) = assertTrue(Screen.waitFor { main.buttonLogin.isEnabled })

    /**
     * Lists the adapter's entries in order; it throws when the field has no adapter, which is why
     * the error tests check the adapter for null instead.
     */
    private fun items(field: AutoCompleteTextView) = (0 until field.adapter.count).map { field.adapter.getItem(it) }

    /** Types the credentials and presses the button; returns the screen the app started, if any. */
    private fun press(main: MainActivity, user: String, password: String): Intent? {
        main.findViewById<EditText>(R.id.tiet_username).setText(user)
        main.findViewById<EditText>(R.id.tiet_password).setText(password)
        // Checking isEnabled after filling the fields means a button still held by an unfinished
        // request fails here rather than silently ignoring the click.
        assertTrue(main.buttonLogin.isEnabled)
        main.buttonLogin.performClick()
        // settle waits until the button is enabled again, that is until the request started by the
        // click has finished; only then is the started intent read, and nextStartedActivity
        // removes it so each call sees a new one or null.
        settle(main)
        return shadowOf(context).nextStartedActivity
    }

    /** The short and the detailed message of the message sheet that shows, or null. */
    private fun sheet(activity: AppCompatActivity): List<String>? = activity.supportFragmentManager.fragments
        .filterIsInstance<UserMessageBottomSheet>().lastOrNull()?.view
        ?.let { view -> listOf(R.id.textShortMessage, R.id.textDetailedMessage).map { view.findViewById<TextView>(it).text.toString() } }

    @Test
    fun connectionWithoutDomainFillsServerUrlProfilesAndLanguages() {
        // The domain profile is stored first, so the screen opens on it with the verify label;
        // picking Sklad switches to a plain connection that loads profiles and languages straight
        // away.
        start(domena, sklad).use { scenario ->
            val main = scenario.screen()
            assertEquals(context.getString(R.string.login_button_verify), main.buttonLogin.text.toString())
            pick(main, main.findViewById(R.id.actv_connection), "Sklad")
            settle(main)
            // The shown server URL is the profile's base URL with "app/" appended, formatted
            // through login_url_format.
            assertEquals(context.getString(R.string.login_url_format, standIn.baseUrl + "app/"), main.tvServerUrl.text.toString())
            assertEquals(listOf("default", "test"), items(main.actvProfile))
            assertEquals(listOf("cz", "en"), items(main.actvLanguage))
            // The first entry of each list is preselected, giving default and cz.
            assertEquals("default" to "cz", main.actvProfile.text.toString() to main.actvLanguage.text.toString())
            assertEquals(context.getString(R.string.login_button_login), main.buttonLogin.text.toString())
        }
    }

    @Test
    fun domainConnectionVerifiesByNtlmLoadsTheListsLocksTheCredentialsAndLogsInAsTheDomainUser() {
        start(sklad, domena).use { scenario ->
            val main = scenario.screen()
            // Here the plain profile is stored first, so the domain one is picked by hand.
            pick(main, main.findViewById(R.id.actv_connection), "Doména")
            assertEquals(View.GONE, main.tilProfile.visibility)
            // The first press only verifies: no activity starts and no sheet shows, but the
            // languages load from the NTLM URL and both credential fields lock so the verified
            // user cannot change before login.
            assertNull(press(main, "pdvorak", "Domena.1"))
            assertNull(sheet(main))
            assertEquals(context.getString(R.string.login_url_format, standIn.ntlmBaseUrl + "app/"), main.tvServerUrl.text.toString())
            assertEquals(listOf("cz", "en"), items(main.actvLanguage))
            assertFalse(main.tilUsername.isEnabled || main.tilPassword.isEnabled)

            main.buttonLogin.performClick()
            settle(main)
            val form = shadowOf(context).nextStartedActivity
            assertEquals("pdvorak", standIn.sessionUser(form.getStringExtra("EXTRA_SESSION_TOKEN")!!))
        }
    }

    @Test
    fun domainConnectionAddedAfterAStartWithoutConnectionsCanBeVerified() {
        start().use { scenario ->
            assertFalse(scenario.screen().buttonLogin.isEnabled)
            // The user adds the connection in the settings and comes back.
            scenario.moveToState(Lifecycle.State.CREATED)
            connectionManager.addConnection(domena)
            scenario.moveToState(Lifecycle.State.RESUMED)
            assertNull(press(scenario.screen(), "pdvorak", "Domena.1"))
            assertEquals(listOf("cz", "en"), items(scenario.screen().actvLanguage))
        }
    }

    @Test
    fun afterProcessDeathADomainConnectionVerifiesAgainBeforeItLogsIn() {
        start(domena).use { scenario ->
            assertNull(press(scenario.screen(), "pdvorak", "Domena.1"))
            // Clearing the repository reproduces what process death loses while recreate keeps the
            // saved state, so the screen must fall back to the verify label instead of logging in
            // directly.
            scenario.screen().credentialsRepository.clearCredentials() // what process death loses
            scenario.recreate()
            val main = scenario.screen()
            assertEquals(context.getString(R.string.login_button_verify), main.buttonLogin.text.toString())
            // Enter in the password field verifies and then logs in.
            main.findViewById<EditText>(R.id.tiet_username).setText("pdvorak")
            // IME_ACTION_DONE on the password field runs verification and then login in one go,
            // and a single settle is enough for both.
            main.findViewById<EditText>(R.id.tiet_password).apply { setText("Domena.1") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
            settle(main)
            assertEquals("pdvorak", standIn.sessionUser(shadowOf(context).nextStartedActivity.getStringExtra("EXTRA_SESSION_TOKEN")!!))
        }
    }

    @Test
    fun wrongDomainPasswordIsRejectedByNtlmAndShowsTheErrorSheet() {
        start(domena).use { scenario ->
            val main = scenario.screen()
            // An NTLM rejection shows the load error sheet whose detail contains the HTTP status
            // 401, leaves the credentials editable and loads no languages; the first argument of
            // assertTrue is the message shown on failure.
            assertNull(press(main, "pdvorak", "spatne"))
            assertEquals(context.getString(R.string.login_load_error_title), sheet(main)!![0])
            assertTrue(sheet(main)!![1], "401" in sheet(main)!![1])
            assertTrue(main.tilUsername.isEnabled && main.tilPassword.isEnabled)
            assertNull(main.actvLanguage.adapter)
        }
    }

    @Test
    fun goodLoginOpensTheFormScreenWithTheSessionTokenBaseUrlAndProfile() {
        start(sklad).use { scenario ->
            val main = scenario.screen()
            // The chosen profile and language must travel inside the started intent's profile
            // extra.
            pick(main, main.actvProfile, "test")
            pick(main, main.actvLanguage, "en")
            // On success the form intent carries the session token, the base URL with "app/" and
            // the parcelable profile with the user's choices.
            val form = press(main, "skladnik", "sklad123")!!
            assertEquals(DynamicFormActivity::class.java.name, form.component?.className)
            assertEquals("skladnik", standIn.sessionUser(form.getStringExtra("EXTRA_SESSION_TOKEN")!!))
            assertEquals(standIn.baseUrl + "app/", form.getStringExtra("EXTRA_BASE_URL"))
            val profile = form.getParcelableExtra("EXTRA_PROFILE", ConnectionProfile::class.java)!!
            assertEquals(listOf("Sklad", "skladnik", "test", "en"), listOf(profile.name, profile.username, profile.profile, profile.language))
            // The stored connection is replaced by that profile, so exactly one remains and
            // single() fails otherwise.
            assertEquals(profile, connectionManager.getConnections().single())
        }
    }

    @Test
    fun wrongPasswordShowsTheLoginFailedSheet() {
        start(sklad).use { scenario ->
            val main = scenario.screen()
            assertNull(press(main, "jnovak", "spatne"))
            // The server's rejection text is shown verbatim as the sheet's detail under the
            // login_failed_title heading.
            assertEquals(listOf(context.getString(R.string.login_failed_title), "Neplatné uživatelské jméno nebo heslo"), sheet(main))
        }
    }

    @Test
    fun formScreenLogoutFromTheMenuAndFromTheSheetEndsTheSessionBeforeItCloses() {
        // The stand-in's function 23162 has a button that the server answers with a critical error.
        start(ConnectionProfile(name = "Sklad", url = standIn.baseUrl, functionId = 23162)).use { scenario ->
            for (fromSheet in listOf(false, true)) {
                // Each round logs in afresh, because the previous round's logout ended its token.
                val intent = press(scenario.screen(), "jnovak", "heslo")!!
                val token = intent.getStringExtra("EXTRA_SESSION_TOKEN")!!
                // Robolectric only records the started intent, so the form screen is launched from
                // it by hand.
                ActivityScenario.launch<DynamicFormActivity>(intent).use { formScenario ->
                    val form = formScenario.activity()
                    assertTrue(Screen.waitFor { "Inventura" in Screen.texts(form) })
                    if (fromSheet) {
                        // A critical error's sheet offers only logout.
                        viewWithText(form.window.decorView, "Inventura")!!.performClick()
                        assertTrue(Screen.waitFor { sheet(form) != null })
                        form.supportFragmentManager.fragments.filterIsInstance<UserMessageBottomSheet>().single()
                            .requireView().findViewById<View>(R.id.buttonClose).performClick()
                    } else {
                        shadowOf(form).clickMenuItem(R.id.action_logout)
                    }
                    assertTrue(Screen.waitFor { form.isFinishing })
                    assertNull(standIn.sessionUser(token))
                }
                // Back on the login screen, which reloads the lists.
                scenario.moveToState(Lifecycle.State.CREATED)
                scenario.moveToState(Lifecycle.State.RESUMED)
                settle(scenario.screen())
            }
        }
    }

    @Test
    fun unreachableServerShowsTheLoadErrorSheet() {
        val stopped = HeliosStandIn.start()
        val gone = ConnectionProfile(name = "Sklad", url = stopped.baseUrl)
        stopped.stop()
        start(gone).use { scenario ->
            val main = scenario.screen()
            assertEquals(context.getString(R.string.login_load_error_title), sheet(main)!![0])
            assertNull(main.actvLanguage.adapter)
        }
    }

    @Test
    fun loginSlowerThanTheSoapTimeoutShowsTheLoginFailedSheet() {
        start(sklad).use { scenario ->
            val main = scenario.screen()
            prefs.edit { putString("pref_timeout_soap", "1") }
            standIn.delayMillis = 1500
            assertNull(press(main, "jnovak", "heslo"))
            assertEquals(context.getString(R.string.login_failed_title), sheet(main)!![0])
            // OkHttp says "timeout" or "Read timed out", depending on where the wait ends.
            assertTrue(sheet(main)!![1], Regex("time", RegexOption.IGNORE_CASE) in sheet(main)!![1])
        }
    }
}
