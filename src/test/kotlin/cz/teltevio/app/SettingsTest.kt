/*
 * Checks the settings reached from the login screen's menu, each where another screen reads it:
 * theme and compact mode, timeouts, the support e-mail, key mappings and camera scanner options.
 * Helpers open settings by clicking the menu item and launching the intent Robolectric recorded,
 * find preference rows by title in the PreferenceFragmentCompat list, and answer the AlertDialogs
 * those rows open. backTo moves the login scenario to CREATED and back to RESUMED to stand for
 * returning from settings, which is when the login screen picks up the changes. Several helpers
 * end with Screen.waitFor on an always-true condition as a single wait step before the next
 * action.
 */
package cz.teltevio.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputEditText
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.settings.CameraScannerSettingsActivity
import cz.teltevio.app.settings.KeyMappingActivity
import cz.teltevio.barcodescanner.MlKitScannerActivity
import cz.teltevio.start.Screen
import cz.teltevio.stubs.helios.HeliosStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The settings jobs, each from the main menu of the login screen. */
@RunWith(AndroidJUnit4::class)
class SettingsTest : StandInTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** A device with no hardware scanner. */
    @Before
    fun noScannerDevice() = device("unknown")

    private inline fun <reified A : Activity> launchStarted(): ActivityScenario<A> {
        // Pops the next recorded intent and asserts it targets A before launching it; callers
        // close the returned scenario, here through use.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent.component?.className)
        return ActivityScenario.launch(intent)
    }

    private fun openSettings(main: ActivityScenario<Activity>): ActivityScenario<SettingsActivity> {
        // Clicking the menu item only records the settings intent, which launchStarted then
        // launches.
        main.onActivity { shadowOf(it).clickMenuItem(R.id.action_settings) }
        return launchStarted()
    }

    /** The user comes back to [main] from a screen it started. */
    private fun backTo(main: ActivityScenario<Activity>) {
        // Running the stop and resume callbacks is what lets the login screen apply changed
        // settings in these tests.
        main.moveToState(Lifecycle.State.CREATED)
        main.moveToState(Lifecycle.State.RESUMED)
    }

    /** Scrolls the settings list to the row titled [title] and taps it. */
    private fun clickRow(activity: FragmentActivity, title: String) {
        val list = (activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat).listView
        val adapter = list.adapter as PreferenceGroupAdapter
        // first throws NoSuchElementException when no row has that title, so a renamed title fails
        // here.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it)?.title == title }
        list.scrollToPosition(position)
        // Rows off screen have no view holder until scrolled into view and laid out, hence the
        // scroll and the wait before clicking.
        Screen.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screen.waitFor { true }
    }

    /**
     * The newest dialog is taken as the one on top; the cast fails for any other dialog type.
     */
    private fun dialog() = Screen.dialogs().last() as AlertDialog

    /** Picks [entry] in the list dialog that is showing. */
    private fun pick(entry: String) {
        val list = dialog().listView
        // Matches the entry by the adapter item's toString; performItemClick with a freshly built
        // row view fires the dialog's item listener as a tap would.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        Screen.waitFor { true }
    }

    private fun choose(activity: FragmentActivity, title: String, entry: String) {
        clickRow(activity, title)
        pick(entry)
    }

    /** Types [text] into the row's dialog and confirms it; returns the dialog's field. */
    private fun type(activity: FragmentActivity, title: String, text: String): EditText {
        clickRow(activity, title)
        // android.R.id.edit is the field of the edit text preference's dialog.
        val field = dialog().findViewById<EditText>(android.R.id.edit)!!
        field.setText(text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screen.waitFor { true }
        return field
    }

    /**
     * The summary is how a stored value is shown to the user, including the default marker the
     * timeout test checks.
     */
    private fun summary(activity: FragmentActivity, key: String) =
        (activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>(key)!!.summary.toString()

    private fun press(activity: Activity, keyCode: Int) {
        // A full press, down then up, goes through the activity's dispatchKeyEvent, so its key
        // mapping handles it as it would a hardware key.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        Screen.waitFor { true }
    }

    /**
     * Assumes the toolbar background is a plain ColorDrawable; the cast fails otherwise.
     */
    private fun toolbarColor(activity: Activity) = (activity.findViewById<View>(R.id.toolbar).background as ColorDrawable).color

    /** Stores a connection to the stand-in, whose lists the login screen loads. */
    private fun storeConnection() = connectionManager.addConnection(ConnectionProfile(name = "Sklad", url = standIn.baseUrl))

    /**
     * The lists count as loaded once the language field has text, since a language is preselected
     * when they arrive.
     */
    private fun listsLoaded(activity: Activity) = activity.findViewById<AutoCompleteTextView>(R.id.actv_language).text.isNotEmpty()

    @Test
    fun settingsOpenFromTheMainMenuAndTheScannerTheyChooseTakesOverOnReturn() {
        // Its entries to the connections and the camera settings are taken by their jobs' tests.
        device("KEYENCE")
        val main = launchApp()
        openSettings(main).use { scenario ->
            val texts = Screen.texts(scenario.activity())
            assertTrue(texts.toString(), texts.containsAll(listOf(app.getString(R.string.menu_settings), "Barva motivu", "Kompaktní rozhraní")))
            // Tapping this switch row turns on the other scanner for the chosen device.
            clickRow(scenario.activity(), "Na zařízení Keyence použít Zebra skener")
        }
        // Its setup shows up as a broadcast with that scanner's API action; none is sent while
        // settings are open, only once the login screen resumes.
        fun zebraSetUp() = shadowOf(app).broadcastIntents.any { it.action == "com.symbol.datawedge.api.ACTION" }
        assertFalse(zebraSetUp())
        backTo(main)
        assertTrue(zebraSetUp())
        main.close()
    }

    @Test
    fun themeColourAndCompactModeShowAtOnceAndAtTheNextStart() {
        // The expected toolbar colour is the red seed blended 10 % toward black.
        val red = ColorUtils.blendARGB(Color.parseColor("#F44336"), Color.BLACK, 0.1f)
        val main = launchApp()
        openSettings(main).use { scenario ->
            choose(scenario.activity(), "Barva motivu", "Červená")
            // The settings screen is recreated in the new colour.
            assertEquals(red, toolbarColor(scenario.activity()))
            clickRow(scenario.activity(), "Kompaktní rozhraní")
            // The tap stores false; true is only the fallback for when nothing is stored.
            assertFalse(prefs.getBoolean("ui_compact_mode", true))
        }
        backTo(main)
        val density = app.resources.displayMetrics.density
        main.onActivity { activity ->
            assertEquals(red, toolbarColor(activity))
            // With compact mode off the login button's top padding is 16 dp converted by the
            // display density, for example 24 px at density 1.5.
            assertEquals((16 * density).toInt(), activity.findViewById<View>(R.id.button_login).paddingTop)
        }
        main.close()
        // The next start: a new process starts with the default theme, and the application loads the stored one.
        AppTheme.setSeedColor("#2196F3")
        AppTheme.Dimens.setCompactMode(true)
        (app as TeltevioApplication).onCreate()
        launchApp().use { scenario ->
            scenario.onActivity { activity ->
                assertEquals(red, toolbarColor(activity))
                assertEquals((16 * density).toInt(), activity.findViewById<View>(R.id.button_login).paddingTop)
            }
        }
    }

    @Test
    fun timeoutsReachTheHttpClientAndBlankOrZeroResetsThem() {
        storeConnection()
        val main = launchApp()
        // The lists must load before the timeout is lowered, so the later failure can only come
        // from the delay.
        assertTrue(Screen.waitFor { listsLoaded(main.activity()) })
        openSettings(main).use { scenario ->
            type(scenario.activity(), "Časový limit SOAP", "1")
            assertEquals("1 s", summary(scenario.activity(), "pref_timeout_soap"))
        }
        standIn.delayMillis = 1500
        backTo(main)
        main.onActivity { activity ->
            activity.findViewById<View>(R.id.tv_server_url).performClick()
            assertTrue(Screen.waitFor { Screen.texts(activity).contains(app.getString(R.string.login_load_error_title)) })
        }
        openSettings(main).use { scenario ->
            type(scenario.activity(), "Časový limit SOAP", "")
            assertEquals("60", prefs.getString("pref_timeout_soap", null))
            assertEquals("60 s (Výchozí)", summary(scenario.activity(), "pref_timeout_soap"))
            type(scenario.activity(), "Časový limit spojení", "0")
            assertEquals("10", prefs.getString("pref_timeout_general", null))
        }
        backTo(main)
        main.onActivity { activity ->
            (activity as BaseActivity).dismissExistingMessages()
            activity.findViewById<AutoCompleteTextView>(R.id.actv_language).setText("")
            activity.findViewById<View>(R.id.tv_server_url).performClick()
            assertTrue(Screen.waitFor { listsLoaded(activity) })
        }
        main.close()
    }

    @Test
    fun supportEmailGoesIntoTheMessageReport() {
        val closed = HeliosStandIn.start().also { it.stop() }.baseUrl
        connectionManager.addConnection(ConnectionProfile(name = "Sklad", url = closed))
        val main = launchApp()
        openSettings(main).use { scenario ->
            // The field asks for the e-mail keyboard.
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                type(scenario.activity(), "E-mail podpory", "podpora@sklad.cz").inputType)
            assertEquals("podpora@sklad.cz", summary(scenario.activity(), "pref_support_email"))
        }
        backTo(main)
        main.onActivity { activity ->
            activity.findViewById<View>(R.id.tv_server_url).performClick()
            assertTrue(Screen.waitFor { (activity as BaseActivity).isMessageShown() })
            val sheet = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<UserMessageBottomSheet>().single()
            // Sharing starts a chooser whose wrapped EXTRA_INTENT carries the support address
            // stored above in EXTRA_EMAIL.
            sheet.requireView().findViewById<View>(R.id.buttonShare).performClick()
            val report = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(listOf("podpora@sklad.cz"), report.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        }
        main.close()
    }

    @Test
    fun keysAreMappedRemappedAndDeleted() {
        openSettings(launchApp()).use { settings ->
            clickRow(settings.activity(), "Mapování kláves")
            launchStarted<KeyMappingActivity>().use { scenario ->
                val activity = scenario.activity()
                // capture opens the add dialog and sends a key down to it; the dialog then shows
                // the action list that pick answers.
                fun capture(keyCode: Int) {
                    activity.findViewById<View>(R.id.fab_add_mapping).performClick()
                    Screen.waitFor { true }
                    Screen.dialogs().last().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
                    Screen.waitFor { true }
                }
                fun rows() = Screen.texts(activity.findViewById<RecyclerView>(R.id.recycler_view_key_mappings))
                // The list is diffed off the main thread.
                fun assertRows(vararg expected: String) {
                    // waitFor's result is ignored; the assertEquals that follows reports the
                    // difference if the rows never match.
                    Screen.waitFor { rows() == expected.toList() }
                    assertEquals(expected.toList(), rows())
                }
                capture(KeyEvent.KEYCODE_VOLUME_UP); pick("Scan Barcode")
                capture(KeyEvent.KEYCODE_F5); pick("Confirm (Enter)")
                capture(KeyEvent.KEYCODE_BUTTON_L1); pick("Cancel (Esc)")
                fun name(keyCode: Int) = KeyEvent.keyCodeToString(keyCode)
                assertRows("${name(KeyEvent.KEYCODE_VOLUME_UP)} -> Scan Barcode", "${name(KeyEvent.KEYCODE_F5)} -> Confirm (Enter)",
                    "${name(KeyEvent.KEYCODE_BUTTON_L1)} -> Cancel (Esc)")
                // Remapping asks first.
                capture(KeyEvent.KEYCODE_VOLUME_UP)
                // Capturing a key that is already mapped first asks for confirmation, and its
                // positive button leads on to the action list.
                assertTrue(Screen.texts(activity).any { it.contains("already mapped") })
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                Screen.waitFor { true }
                pick("Cancel (Esc)")
                // The remapped key keeps its place at the top of the list.
                assertRows("${name(KeyEvent.KEYCODE_VOLUME_UP)} -> Cancel (Esc)", "${name(KeyEvent.KEYCODE_F5)} -> Confirm (Enter)",
                    "${name(KeyEvent.KEYCODE_BUTTON_L1)} -> Cancel (Esc)")
                val list = activity.findViewById<RecyclerView>(R.id.recycler_view_key_mappings)
                // Deleting row 0 removes the first mapping only.
                list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_delete_mapping).performClick()
                assertRows("${name(KeyEvent.KEYCODE_F5)} -> Confirm (Enter)", "${name(KeyEvent.KEYCODE_BUTTON_L1)} -> Cancel (Esc)")
                // Mappings persist as a JSON object from key code string to action name; the
                // labels are stored as ENTER and ESC.
                assertEquals("{\"${KeyEvent.KEYCODE_F5}\":\"ENTER\",\"${KeyEvent.KEYCODE_BUTTON_L1}\":\"ESC\"}", prefs.getString(KeyMappingActivity.PREF_KEY_MAPPINGS_JSON, null))
            }
        }
    }

    @Test
    fun mappedKeysScanEnterAndEscapeOnAScreen() {
        storeConnection()
        // Mappings are committed before launch so they are stored when the screen reads them.
        prefs.edit().putString(KeyMappingActivity.PREF_KEY_MAPPINGS_JSON,
            "{\"${KeyEvent.KEYCODE_VOLUME_UP}\":\"SCAN\",\"${KeyEvent.KEYCODE_F5}\":\"ENTER\",\"${KeyEvent.KEYCODE_BUTTON_L1}\":\"ESC\"}").commit()
        val main = launchApp()
        main.onActivity { activity ->
            assertTrue(Screen.waitFor { listsLoaded(activity) })
            // SCAN: with no hardware scanner the camera scanner opens.
            press(activity, KeyEvent.KEYCODE_VOLUME_UP)
            assertEquals(MlKitScannerActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
            // ENTER in the password field logs in.
            activity.findViewById<TextInputEditText>(R.id.tiet_username).setText("jnovak")
            // Focus must be on the password field so that ENTER acts as its done action and logs
            // in.
            activity.findViewById<TextInputEditText>(R.id.tiet_password).apply { setText("heslo"); requestFocus() }
            press(activity, KeyEvent.KEYCODE_F5)
            // peekNextStartedActivity waits without removing the intent, so the next line can
            // still pop it and check its target.
            assertTrue(Screen.waitFor { shadowOf(app).peekNextStartedActivity() != null })
            assertEquals(DynamicFormActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }
        // ESC leaves a screen, as Escape does.
        openSettings(main).use { scenario ->
            press(scenario.activity(), KeyEvent.KEYCODE_BUTTON_L1)
            assertTrue(scenario.activity().isFinishing)
        }
        main.close()
    }

    /** Also issue 8's job: the camera settings' values are read by the scanner screen. */
    @Test
    fun cameraSettingsAreChangedAndReadByTheCameraScanner() {
        val main = launchApp()
        openSettings(main).use { settings ->
            clickRow(settings.activity(), "Nastavení kamery")
            launchStarted<CameraScannerSettingsActivity>().use { scenario ->
                val activity = scenario.activity()
                // Before any change the viewfinder size shows its default, marked as such.
                assertEquals("60 % (výchozí)", summary(activity, "pref_scanner_viewfinder_size"))
                choose(activity, "Velikost hledáčku", "80 %")
                choose(activity, "Citlivost na pohyb", "Necitlivý (4.0)")
                // The other intervals are read as this one is
                choose(activity, "Nejkratší interval ostření", "1000 ms")
                clickRow(activity, "Pamatovat svítilnu")
                clickRow(activity, "Pamatovat přiblížení")
            }
        }
        // The flashlight was on last time, but remembering it was switched off by the tap above.
        prefs.edit().putBoolean("pref_last_flashlight_state", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        backTo(main)
        main.onActivity { it.findViewById<View>(R.id.toolbar_scan_button).performClick() }
        launchStarted<MlKitScannerActivity>().use { scenario ->
            val scanner = scenario.activity()
            val viewfinder = scanner.findViewById<View>(cz.teltevio.barcodescanner.R.id.viewfinderView)
            // The scanner's fields are read by reflection: the 80 % choice arrives as 0.8f, the
            // sensitivity as 4.0f and the focus interval as 1000 ms.
            assertEquals(0.8f, ReflectionHelpers.getField<Float>(viewfinder, "sizePercent"), 0f)
            assertEquals(4.0f, ReflectionHelpers.getField<Float>(scanner, "motionThreshold"), 0f)
            assertEquals(1000L, ReflectionHelpers.getField<Long>(scanner, "smartFocusMinIntervalMs"))
            // Not remembering the flashlight leaves it off even though it was on last time.
            assertFalse(ReflectionHelpers.getField<Boolean>(scanner, "isTorchOn"))
            // Remembering the zoom was switched off by the tap, so its switch is unchecked on the
            // scanner screen.
            assertFalse(scanner.findViewById<androidx.appcompat.widget.SwitchCompat>(cz.teltevio.barcodescanner.R.id.switchRememberZoom).isChecked)
        }
        main.close()
    }
}
