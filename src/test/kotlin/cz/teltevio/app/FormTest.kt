package cz.teltevio.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.start.Screen
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The form screen's jobs, each run from the launcher through the login (jnovak on the Helios
 * stand-in) into the DynamicFormActivity that the login starts; the stand-in's forms are in
 * stubs/helios/forms (menu, receipt, items).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FormTest : StandInTest() {
    /**
     * The app's default preferences, which slowServer and the support-email test edit directly.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** Logs in through the login screen and launches the form screen it starts, once the first form shows. */
    private fun openForm(profile: String = "default", savePassword: Boolean = false): ActivityScenario<DynamicFormActivity> {
        // The profile is added only when none exists, so a second openForm in the same test reuses
        // it and its savePassword argument has no effect.
        if (connectionManager.getConnections().isEmpty()) {
            connectionManager.addConnection(ConnectionProfile(name = "Sklad", url = standIn.baseUrl, savePassword = savePassword))
        }
        // use closes the login scenario when this block ends; the form screen it started is
        // launched separately below.
        launchApp().use { login ->
            login.onActivity { a ->
                // The lists are in and the loading has let the button go
                assertTrue(Screen.waitFor {
                    // Waits for both conditions: the language list has a value, which shows the
                    // server lists have arrived, and the login button is enabled.
                    a.findViewById<AutoCompleteTextView>(R.id.actv_language).text.isNotEmpty() && a.findViewById<View>(R.id.button_login).isEnabled
                })
                a.findViewById<EditText>(R.id.tiet_username).setText("jnovak")
                a.findViewById<EditText>(R.id.tiet_password).setText("heslo")
                // Passing false turns off filtering, so setting the text does not open the
                // drop-down.
                a.findViewById<AutoCompleteTextView>(R.id.actv_profile).setText(profile, false)
                a.findViewById<View>(R.id.button_login).performClick()
                // Robolectric does not start the next activity; it records the intent, and
                // peekNextStartedActivity reads it without consuming it.
                assertTrue(Screen.waitFor { shadowOf(app).peekNextStartedActivity() != null })
            }
        }
        // nextStartedActivity consumes the recorded intent, so a later openForm waits for a new
        // one.
        val form = ActivityScenario.launch<DynamicFormActivity>(shadowOf(app).nextStartedActivity)
        // Waits until the toolbar title no longer shows its initial loading text, which means the
        // first form has rendered.
        form.onActivity { assertTrue(Screen.waitFor { title(it) != "Načítám..." }) }
        return form
    }

    /**
     * The toolbar title changes with each form the server sends, so tests use it to tell which
     * form is showing.
     */
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.toolbar_title_text).text.toString()

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> tagged(a: Activity, tag: String): T = a.window.decorView.findViewWithTag<View>(tag) as T

    /**
     * Throws NullPointerException when no view shows the text.
     */
    private fun withText(a: Activity, text: String): View = viewWithText(a.window.decorView, text)!!

    private fun filter(a: Activity) = find(a.window.decorView) { it is EditText && it.hint == "Filtr" } as EditText

    /**
     * Runs the main-looper tasks that are due now, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Does what the user does, then waits while the loading overlay is up (the answer has rendered).
     * Robolectric's activity reports the focus only when told, so it is told where the window's is.
     */
    private fun send(a: Activity, action: () -> Unit) {
        action()
        // Child 1 of the form content is the loading overlay; the tests depend on that position.
        val loading = a.findViewById<ViewGroup>(R.id.content_dynamic_form).getChildAt(1)
        assertTrue(Screen.waitFor { loading.visibility != View.VISIBLE })
        shadowOf(a).setCurrentFocus(a.window.currentFocus)
    }

    /** A SOAP timeout of 1 s (settings) and a stand-in that answers after 2 s, or both back to normal. */
    private fun slowServer(slow: Boolean) {
        // Timeouts are stored as text. Removing the key brings back the 60 s default that
        // ConfigModule applies when the value is blank or absent.
        prefs.edit().apply { if (slow) putString("pref_timeout_soap", "1") else remove("pref_timeout_soap") }.commit()
        // A 2000 ms delay against a 1 s read timeout makes the call time out.
        standIn.delayMillis = if (slow) 2000 else 0
    }

    /**
     * Sends a down event and an up event with the given meta state and scan code; the scan code
     * lets a test press a key whose keyCode is KEYCODE_UNKNOWN.
     */
    private fun key(a: Activity, keyCode: Int, meta: Int = 0, scanCode: Int = 0) {
        a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta, 0, scanCode))
        a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta, 0, scanCode))
    }

    /**
     * Takes the last shown dialog as the message sheet.
     */
    private fun sheet(): View = Screen.dialogs().last().window!!.decorView

    /**
     * Defaults to the short message; tests pass textTitle to read the heading instead.
     */
    private fun sheetText(id: Int = R.id.textShortMessage) = sheet().findViewById<TextView>(id).text.toString()

    private fun closeSheet() {
        // closeSheet then waits until no dialog is showing at all, not just this one.
        sheet().findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(Screen.waitFor { Screen.dialogs().isEmpty() })
    }

    /**
     * Walks up two levels from the view showing "Šroub M6" to the list of rows. It keeps only
     * visible rows, so rows hidden by the filter drop out, and reads each row's first cell. It
     * fails if that row is not present.
     */
    private fun rows(a: Activity): List<String> {
        val rows = withText(a, "Šroub M6").parent.parent as ViewGroup
        return (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }.filter { it.visibility == View.VISIBLE }
            .map { (it.getChildAt(0) as TextView).text.toString() }
    }

    @Test
    fun firstFormRendersAfterLogin() {
        openForm().use { s ->
            s.onActivity { a ->
                assertTrue(Screen.texts(a).containsAll(listOf("Hlavní menu", "Přihlášen: jnovak (default)", "Vyberte Příjem nebo Položky.", "Příjem", "Položky")))
                // containsAll above ignores order and any other texts; the logo must also have a
                // drawable set.
                assertNotNull(tagged<ImageView>(a, "picLogo").drawable)
            }
        }
    }

    @Test
    fun eventsGoToTheServerAndItsAnswerRenders() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnReceipt").performClick() }
                assertEquals("Příjem zboží", title(a))
                send(a) { tagged<EditText>(a, "inpEan").run { setText("123"); onEditorAction(EditorInfo.IME_ACTION_DONE) } }
                assertEquals("123", tagged<EditText>(a, "inpEan").text.toString())
                // An invalid EAN keeps the typed value and reports a warning in the sheet. The
                // sheet must be closed before the next tap.
                assertTrue(sheetText(), sheetText().contains("[W] EAN: EAN má 8 nebo 13 číslic (123)"))
                closeSheet()
                val box = tagged<CheckBox>(a, "chkDamaged")
                send(a) { box.performClick() }
                // assertNotSame shows the answer rebuilt the form: the checkbox is a new view that
                // carries the checked state forward.
                assertNotSame(box, tagged(a, "chkDamaged"))
                assertTrue(tagged<CheckBox>(a, "chkDamaged").isChecked)
                val store = tagged<Spinner>(a, "lstStore")
                send(a) { store.setSelection(1) }
                assertNotSame(store, tagged(a, "lstStore"))
                assertEquals(1, tagged<Spinner>(a, "lstStore").selectedItemPosition)
                val batch = tagged<EditText>(a, "rbBatch")
                send(a) { batch.run { setText("S-42"); onEditorAction(EditorInfo.IME_ACTION_DONE) } }
                assertNotSame(batch, tagged(a, "rbBatch"))
                assertEquals("S-42", tagged<EditText>(a, "rbBatch").text.toString())
                fun pin() = find(a.window.decorView) { it.contentDescription == "Připnout" } as ImageButton
                send(a) { pin().performClick() }
                // Drawables loaded from the same resource share a constantState, so this compares
                // icons rather than instances.
                assertEquals(a.getDrawable(R.drawable.ic_pin_true)!!.constantState, pin().drawable.constantState)
                send(a) { tagged<View>(a, "btnBack").performClick() }
                send(a) { tagged<View>(a, "btnItems").performClick() }
                // The signature canvas stays hidden until the control showing "Podpis" is tapped.
                assertFalse(tagged<View>(a, "cnvSign").isShown)
                send(a) { withText(a, "Podpis").performClick() }
                assertTrue(tagged<View>(a, "cnvSign").isShown)
            }
        }
    }

    @Test
    fun browseSortsFiltersSelectsAndSendsItsButtons() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnItems").performClick() }
                // The three expected lists trace the starting order by name, then the reversed
                // name order after tapping the header marked ▲, then the quantity order.
                assertEquals(listOf("Matice M6", "Podložka 6", "Šroub M6"), rows(a))
                withText(a, "Název ▲").performClick()
                assertEquals(listOf("Šroub M6", "Podložka 6", "Matice M6"), rows(a))
                withText(a, "Množství").performClick()
                assertEquals(listOf("Šroub M6", "Matice M6", "Podložka 6"), rows(a))
                // No send here: sorting and filtering change the rows without a server call. "m6"
                // keeps both M6 rows and hides the third.
                filter(a).setText("m6")
                assertEquals(listOf("Šroub M6", "Matice M6"), rows(a))
                (withText(a, "Šroub M6").parent as View).performClick()
                send(a) { withText(a, "Tisk").performClick() }
                // The expected text carries row values 101,102 and the filtered rows in their
                // displayed order.
                assertTrue(sheetText(), sheetText().contains("browse_custom brwItems: row_value=101,102; řádky: Šroub M6, Matice M6"))
            }
        }
    }

    @Test
    fun hotkeysAndTheMenusAllGoToTheServer() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { shadowOf(a).clickMenuItem(R.id.action_hotkey_all) }
                assertTrue(sheetText(), sheetText().contains("F1 = Příjem\nF2 = Položky"))
                closeSheet()
                // F2 opens the items form, as the hotkey list above says.
                send(a) { key(a, KeyEvent.KEYCODE_F2) }
                assertEquals("Položky", title(a))
                // Ctrl+1 reaches the server as CTRL+1, together with the current row data.
                send(a) { key(a, KeyEvent.KEYCODE_1, KeyEvent.META_CTRL_ON) }
                assertTrue(sheetText(), sheetText().contains("hotkey_pressed CTRL+1: row_value=102; řádky: Matice M6"))
                closeSheet()
                // A key with no keyCode but scan code 61 still returns to the main menu, so it is
                // handled by its scan code alone.
                send(a) { key(a, KeyEvent.KEYCODE_UNKNOWN, scanCode = 61) }
                assertEquals("Hlavní menu", title(a))
            }
        }
    }

    @Test
    fun serverMessagesShowInTheMessageSheet() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnReceipt").performClick() }
                // Saving with empty fields produces a warning sheet that lists each required
                // field.
                send(a) { tagged<View>(a, "btnSave").performClick() }
                assertEquals("Upozornění", sheetText(R.id.textTitle))
                assertTrue(sheetText(), sheetText().contains("[W] EAN: povinný údaj\n[W] Množství: povinný údaj"))
                closeSheet()
                // Typed without send: the values reach the server only with the save below.
                tagged<EditText>(a, "inpEan").setText("8594001234567")
                tagged<EditText>(a, "inpQty").setText("5")
                send(a) { tagged<View>(a, "btnSave").performClick() }
                assertEquals("Informace", sheetText(R.id.textTitle))
                assertTrue(sheetText(), sheetText().startsWith("Uloženo: EAN=8594001234567, Množství=5"))
            }
        }
    }

    @Test
    fun backAndBrowseCancelSendFormClosedAndTheScreenCloses() {
        openForm().use { s ->
            s.onActivity { a ->
                assertEquals(1, standIn.openForms)
                send(a) { a.onBackPressedDispatcher.onBackPressed() }
                assertTrue(a.isFinishing)
                assertEquals(0, standIn.openForms)
            }
        }
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnItems").performClick() }
                // Cancelling the item list must close the form on the server just as back does.
                send(a) { find(a.window.decorView) { it.contentDescription == "Zrušit" }!!.performClick() }
                assertTrue(a.isFinishing)
                assertEquals(0, standIn.openForms)
            }
        }
    }

    @Test
    fun formSurvivesRecreation() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnItems").performClick() }
                // The filter and the row tap go through no server call, so the recreated screen
                // has to restore them itself.
                filter(a).setText("m6")
                (withText(a, "Šroub M6").parent as View).performClick()
            }
            s.recreate()
            s.onActivity { a ->
                assertEquals("Položky", title(a))
                assertEquals("m6", filter(a).text.toString())
                // After recreation the filter still applies, and the rows keep the order shown
                // before.
                assertEquals(listOf("Matice M6", "Šroub M6"), rows(a))
                send(a) { withText(a, "Tisk").performClick() }
                // The selection survived as well: the print event still carries both row values.
                assertTrue(sheetText(), sheetText().contains("row_value=101,102"))
            }
        }
    }

    @Test
    fun testProfileShowsTheRedThemeAndOtherProfilesDoNot() {
        // Expects the toolbar background to be a plain ColorDrawable.
        fun toolbarColor(a: Activity) = (a.findViewById<View>(R.id.toolbar).background as ColorDrawable).color
        // Compares colour channels, not exact colours: the test profile's toolbar has more red
        // than blue, and the default profile has the reverse.
        openForm("test").use { s ->
            s.onActivity { a ->
                assertTrue(Color.red(toolbarColor(a)) > Color.blue(toolbarColor(a)))
            }
        }
        openForm("default").use { s ->
            s.onActivity { a -> assertTrue(Color.blue(toolbarColor(a)) > Color.red(toolbarColor(a))) }
        }
    }

    @Test
    fun expiredSessionLogsInAgainAndRetries() {
        openForm(savePassword = true).use { s ->
            s.onActivity { a ->
                standIn.expireSessions()
                send(a) { tagged<View>(a, "btnReceipt").performClick() }
                assertEquals("Příjem zboží", title(a))
                // No dialog at all: the new login and the retry happen without a message.
                assertTrue(Screen.dialogs().isEmpty())
            }
        }
    }

    @Test
    fun soapTimeoutShowsTheSheetWithItsDetailsFullscreenAndOffersRetry() {
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnReceipt").performClick() }
                // Slow only for the one call that should time out, then restored before the retry.
                slowServer(true)
                send(a) { tagged<View>(a, "chkDamaged").performClick() }
                slowServer(false)
                assertEquals("Chyba komunikace", sheetText(R.id.textTitle))
                // The sheet's content view comes from its fragment, so its layout params can be
                // checked.
                val content = a.supportFragmentManager.fragments.filterIsInstance<UserMessageBottomSheet>().last().requireView()
                val detail = content.findViewById<TextView>(R.id.textDetailedMessage)
                assertFalse(detail.isShown)
                content.findViewById<View>(R.id.buttonDetails).performClick()
                idle()
                assertTrue(detail.isShown)
                assertTrue(detail.text.contains("SocketTimeoutException"))
                // Starts at wrap-content height; the fullscreen toggle sets a fixed pixel height,
                // hence the check for > 0.
                assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, content.layoutParams.height)
                content.findViewById<View>(R.id.buttonFullscreenToggle).performClick()
                assertTrue(content.layoutParams.height > 0)
                val box = tagged<CheckBox>(a, "chkDamaged")
                // The sheet retries 150 ms after the tap
                send(a) { sheet().findViewById<View>(R.id.buttonPrimaryAction).performClick(); shadowOf(a.mainLooper).idleFor(Duration.ofMillis(200)) }
                // A new checkbox view shows the retry reached the server and its answer was
                // rendered.
                assertNotSame(box, tagged(a, "chkDamaged"))
                assertTrue(tagged<CheckBox>(a, "chkDamaged").isChecked)
            }
        }
    }

    @Test
    fun messageSheetSharesAReportWithTheScreenAndTheSupportEmail() {
        // Stored before openForm, so the form screen starts with the support address already set.
        prefs.edit().putString("pref_support_email", "podpora@teltevio.cz").commit()
        openForm().use { s ->
            s.onActivity { a ->
                send(a) { tagged<View>(a, "btnReceipt").performClick() }
                send(a) { tagged<View>(a, "btnSave").performClick() }
                sheet().findViewById<View>(R.id.buttonShare).performClick()
                // The share button starts a chooser that wraps an ACTION_SEND intent.
                val chooser = shadowOf(a).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                val report = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals(Intent.ACTION_SEND, report.action)
                assertArrayEquals(arrayOf("podpora@teltevio.cz"), report.getStringArrayExtra(Intent.EXTRA_EMAIL))
                assertTrue(report.getStringExtra(Intent.EXTRA_TEXT)!!.contains("EAN: povinný údaj"))
                val shot = report.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
                // The screenshot is served through the app's FileProvider, whose authority is the
                // package name plus ".fileprovider".
                assertEquals("${a.packageName}.fileprovider", shot.authority)
                a.contentResolver.query(shot, null, null, null, null)!!.use { file ->
                    assertTrue(file.moveToFirst())
                    assertEquals("screenshot.png", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
                    assertTrue(file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
                }
                // The picture shows the form that came with the message, not an empty window
                val picture = a.cacheDir.resolve("screenshots/screenshot.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                val save = tagged<View>(a, "btnSave")
                val at = IntArray(2).also { save.getLocationInWindow(it) }
                // Compares the bottom-left corner pixel with the pixel at the save button's
                // centre; had an empty window been drawn, the two would match.
                assertNotEquals(picture.getPixel(0, picture.height - 1), picture.getPixel(at[0] + save.width / 2, at[1] + save.height / 2))
            }
        }
    }
}
