package cz.teltevio.app.connections

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import cz.teltevio.app.BaseActivity
import cz.teltevio.app.R
import cz.teltevio.app.StandInTest
import cz.teltevio.app.connectionManager
import cz.teltevio.app.device
import cz.teltevio.app.launchApp
import cz.teltevio.app.next
import cz.teltevio.app.viewWithText
import cz.teltevio.start.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Connection profiles, each job from the app's start: main menu, settings, "Správa připojení". */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConnectionsTest : StandInTest() {
    /**
     * The application context, used by scan() to send broadcasts to the app's own package.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** Scans arrive as DataWedge broadcasts. */
    @Before
    fun zebraDevice() = device("Zebra")

    /** Main menu -> settings -> the connections entry: the list of connections. */
    private fun openConnections(vararg stored: ConnectionProfile): ActivityScenario<ConnectionSettingsActivity> {
        // Profiles go into storage before the launch so the list already holds them when it opens.
        stored.forEach { connectionManager.addConnection(it) }
        val main = launchApp()
        main.onActivity { shadowOf(it).clickMenuItem(R.id.action_settings) }
        val settings = next<Activity>(main)
        settings.onActivity { activity ->
            // The entry is below the fold: the user scrolls the list down to it.
            val entry = { viewWithText(activity.window.decorView, "Správa připojení") }
            // While the entry is missing, the condition scrolls the preference list by 200 pixels
            // and still answers false through let, so the next check looks at the newly bound
            // rows.
            Screen.waitFor { entry() != null || activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view).scrollBy(0, 200).let { false } }
            // The match is the title TextView; clickable() climbs to the preference row that
            // actually takes the click.
            clickable(entry()!!).performClick()
        }
        // The connections screen is the activity the settings click started; settings is stopped
        // meanwhile.
        return next(settings)
    }

    /** Opens the editor from the list (a row, or the add button without [name]) and comes back after [edit]. */
    private fun editor(list: ActivityScenario<ConnectionSettingsActivity>, name: String?, edit: (EditConnectionActivity) -> Unit) {
        // With no name the floating add button opens an empty editor; otherwise the named row
        // opens that profile.
        list.onActivity { (if (name == null) it.findViewById(R.id.fab_add_connection) else row(it, name)).performClick() }
        next<EditConnectionActivity>(list).onActivity(edit)
        // After the editor work the list is resumed as if the user came back, so later rows()
        // calls see the list in the foreground.
        list.moveToState(Lifecycle.State.RESUMED)
    }

    /**
     * Climbs parents until one is clickable; it needs such an ancestor, since above the root the
     * parent is not a View and the cast fails.
     */
    private fun clickable(view: View): View = if (view.isClickable) view else clickable(view.parent as View)
    /**
     * The name must be on screen, or the !! ends the test.
     */
    private fun row(list: Activity, name: String) = clickable(viewWithText(list.findViewById(R.id.recyclerViewConnections), name)!!)
    /**
     * Sets the text directly, without key events, so it replaces whatever the field held.
     */
    private fun type(activity: Activity, id: Int, text: String) { activity.findViewById<TextView>(id).text = text }
    /**
     * Null when the layout shows no error.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()
    /**
     * Saves through the options menu item, as a tap on the toolbar action would.
     */
    private fun save(activity: Activity) = shadowOf(activity).clickMenuItem(R.id.action_save)
    /**
     * A back press needs both halves: the activity tracks the key on ACTION_DOWN and reacts on
     * ACTION_UP.
     */
    private fun back(activity: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    /**
     * The most recently shown dialog; the cast fails if that is not an AlertDialog.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(dialog: AlertDialog, which: Int) { dialog.getButton(which).performClick(); Screen.waitFor { true } }

    /**
     * Reads only the rows the RecyclerView has attached as children, so a row scrolled out of view
     * would be missing.
     */
    private fun rows(list: ActivityScenario<ConnectionSettingsActivity>): List<String> {
        var names = emptyList<String>()
        // The names are read on the activity's thread and passed out through the captured
        // variable.
        list.onActivity { activity ->
            Screen.waitFor { true }
            val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewConnections)
            names = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.textViewProfileName).text.toString() }
        }
        return names
    }

    /** Taps "Otestovat připojení" and returns the short message and the detail of the sheet that answers. */
    private fun runTest(activity: BaseActivity, credentials: Pair<String, String>? = null): Pair<String, String> {
        // Earlier sheets are cleared so that the wait below and dialogs().last() refer to the
        // sheet this test run shows.
        activity.dismissExistingMessages()
        activity.findViewById<View>(R.id.button_test_connection).performClick()
        // With credentials the test expects a login dialog titled for NTLM; without it, the sheet
        // must come straight away.
        if (credentials != null) {
            val dialog = alert()
            assertEquals("Ověření (NTLM)", Screen.texts(activity).first { it.startsWith("Ověření") })
            dialog.findViewById<TextView>(R.id.editTextDialogUsername)!!.text = credentials.first
            dialog.findViewById<TextView>(R.id.editTextDialogPassword)!!.text = credentials.second
            press(dialog, DialogInterface.BUTTON_POSITIVE)
        }
        // Fails the test if no message sheet appears at all.
        assertTrue(Screen.waitFor { activity.isMessageShown() })
        val sheet = Screen.dialogs().last()
        return sheet.findViewById<TextView>(R.id.textShortMessage).text.toString() to sheet.findViewById<TextView>(R.id.textDetailedMessage).text.toString()
    }

    private fun scan(text: String) {
        // The action is the package name plus ".SCAN", with DataWedge's extras for the scanned
        // string and a QR label type.
        context.sendBroadcast(Intent(context.packageName + ".SCAN")
            .putExtra("com.symbol.datawedge.data_string", text).putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-QRCODE"))
        Screen.waitFor { true }
    }

    @Test
    fun addConnectionChecksNameAndUrl() {
        // The stored "Hala" makes the later duplicate-name check fail.
        val list = openConnections(ConnectionProfile(name = "Hala", url = "http://hala.example/helios/"))
        editor(list, null) { activity ->
            assertTrue(Screen.texts(activity).contains("Nové připojení"))
            // Checks run in order: the URL error only appears once the name is filled in.
            save(activity)
            assertEquals("Název připojení je povinný", error(activity, R.id.til_name))
            type(activity, R.id.tiet_name, "Hala")
            save(activity)
            assertEquals("URL adresa je povinná", error(activity, R.id.til_url))
            // An ftp address is refused by the connection test, both in the sheet and as a field
            // error, and nothing is saved.
            type(activity, R.id.tiet_url, "ftp://hala.example")
            assertEquals("Neplatná URL adresa.", runTest(activity).first)
            assertEquals("Neplatná URL", error(activity, R.id.til_url))
            // The address has no trailing slash; the stored URL checked at the end has one.
            type(activity, R.id.tiet_url, "http://sklad.example/helios")
            save(activity)
            // A taken name keeps the editor open.
            assertEquals("Připojení s tímto názvem již existuje", error(activity, R.id.til_name))
            assertFalse(activity.isFinishing)
            type(activity, R.id.tiet_name, "Sklad")
            save(activity)
            assertEquals("Připojení uloženo", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
        }
        // The new profile is listed after the one already stored.
        assertEquals(listOf("Hala", "Sklad"), rows(list))
        assertEquals("http://sklad.example/helios/", connectionManager.getConnections().last().url)
    }

    @Test
    fun editAndRename() {
        val list = openConnections(ConnectionProfile(name = "Hala", url = "http://hala.example/helios/"),
            ConnectionProfile(name = "Sklad", url = "http://sklad.example/helios/", domain = "TELTEVIO"))
        editor(list, "Sklad") { activity ->
            assertEquals("TELTEVIO", activity.findViewById<TextView>(R.id.tiet_domain).text.toString())
            type(activity, R.id.tiet_url, "http://sklad2.example/helios/")
            save(activity)
        }
        // Changing only the URL keeps the name, and there is still exactly one "Sklad".
        assertEquals("http://sklad2.example/helios/", connectionManager.getConnections().single { it.name == "Sklad" }.url)
        editor(list, "Sklad") { activity ->
            type(activity, R.id.tiet_name, "Hala")
            save(activity)
            // Renaming onto another profile's name is refused like a duplicate on add.
            assertEquals("Připojení s tímto názvem již existuje", error(activity, R.id.til_name))
            type(activity, R.id.tiet_name, "Sklad Brno")
            save(activity)
            assertTrue(activity.isFinishing)
        }
        // The renamed profile keeps its place and its domain.
        assertEquals(listOf("Hala", "Sklad Brno"), rows(list))
        assertEquals("TELTEVIO", connectionManager.getConnections().last().domain)
    }

    @Test
    fun deleteAfterConfirmation() {
        val list = openConnections(ConnectionProfile(name = "Hala", url = "http://hala.example/helios/"),
            ConnectionProfile(name = "Sklad", url = "http://sklad.example/helios/"))
        list.onActivity { row(it, "Sklad").findViewById<View>(R.id.buttonDelete).performClick() }
        // The confirmation quotes the profile's name.
        assertTrue(Screen.texts(alert().window!!.decorView).contains("Opravdu si přejete smazat připojení \"Sklad\"?"))
        // The negative button cancels, so the list keeps both rows.
        press(alert(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Hala", "Sklad"), rows(list))
        list.onActivity { row(it, "Sklad").findViewById<View>(R.id.buttonDelete).performClick() }
        press(alert(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Hala"), rows(list))
        assertEquals(listOf("Hala"), connectionManager.getConnections().map { it.name })
    }

    @Test
    fun backWithUnsavedChangesAsks() {
        val list = openConnections(ConnectionProfile(name = "Sklad", url = "http://sklad.example/helios/"))
        // With nothing changed, back closes the editor without asking.
        editor(list, "Sklad") { activity ->
            back(activity)
            assertTrue(activity.isFinishing)
        }
        editor(list, "Sklad") { activity ->
            type(activity, R.id.tiet_domain, "TELTEVIO")
            back(activity)
            // The last three texts of the dialog are its buttons, from neutral to positive.
            assertEquals(listOf("Zrušit", "Neukládat", "Uložit"), Screen.texts(alert().window!!.decorView).takeLast(3))
            // "Zrušit" keeps the editor open with the change still in it.
            press(alert(), DialogInterface.BUTTON_NEUTRAL)
            assertFalse(activity.isFinishing)
            // The toolbar's up arrow asks the same question; "Neukládat" discards and closes.
            shadowOf(activity).clickMenuItem(android.R.id.home)
            press(alert(), DialogInterface.BUTTON_NEGATIVE)
            assertTrue(activity.isFinishing)
        }
        // The discarded domain never reached storage.
        assertNull(connectionManager.getConnections().single().domain)
        editor(list, "Sklad") { activity ->
            type(activity, R.id.tiet_domain, "TELTEVIO")
            back(activity)
            // "Uložit" saves the change before closing.
            press(alert(), DialogInterface.BUTTON_POSITIVE)
            assertTrue(activity.isFinishing)
        }
        assertEquals("TELTEVIO", connectionManager.getConnections().single().domain)
    }

    @Test
    fun testConnectionWithoutAndWithDomain() {
        val list = openConnections(ConnectionProfile(name = "Sklad", url = standIn.baseUrl))
        editor(list, "Sklad") { activity ->
            val (message, detail) = runTest(activity)
            assertEquals("Test připojení byl úspěšný.", message)
            // The detail doubles as the assertion message, so a failure shows what the sheet said.
            assertTrue(detail, detail.contains("Nalezeno 2 profilů") && detail.contains("- default"))
            // The NTLM address together with a domain makes the test ask for a name and password.
            type(activity, R.id.tiet_url, standIn.ntlmBaseUrl)
            type(activity, R.id.tiet_domain, "TELTEVIO")
            assertEquals("Test připojení byl úspěšný.", runTest(activity, "pdvorak" to "Domena.1").first)
            // The verified account is kept for saving.
            activity.findViewById<View>(R.id.switch_save_password).performClick()
            // The account verified by the test is saved together with the domain.
            save(activity)
        }
        val saved = connectionManager.getConnections().single()
        assertEquals(listOf("TELTEVIO", "pdvorak", "Domena.1"), listOf(saved.domain, saved.username, saved.password))
    }

    @Test
    fun failingConnectionTests() {
        val list = openConnections(ConnectionProfile(name = "Sklad", url = standIn.ntlmBaseUrl))
        editor(list, "Sklad") { activity ->
            // The NTLM address without a domain, then with a wrong password.
            val (message, detail) = runTest(activity)
            // The NTLM address without a domain fails, and the detail carries the error text.
            assertEquals("Test připojení selhal.", message)
            assertTrue(detail, detail.contains("Chyba: "))
            type(activity, R.id.tiet_domain, "TELTEVIO")
            // A wrong password fails the same way.
            assertEquals("Test připojení selhal.", runTest(activity, "pdvorak" to "Domena.2").first)
            // A missing password stops before the server is asked.
            assertEquals("Jméno a heslo jsou povinné pro doménové přihlášení.", runTest(activity, "pdvorak" to "").first)
        }
    }

    @Test
    fun qrCodeReadsBackIntoTheProfile() {
        val profile = ConnectionProfile(name = "Pobočka Brno", url = "http://sklad.example/helios/", domain = "TELTEVIO", functionId = 4711)
        openConnections(profile).onActivity { list ->
            row(list, "Pobočka Brno").findViewById<View>(R.id.buttonQrCode).performClick()
            Screen.waitFor { true }
            assertTrue(Screen.texts(list).contains("Sdílet připojení: Pobočka Brno"))
            // The QR image is a real bitmap because the class runs in Robolectric's native
            // graphics mode.
            val bitmap = (alert().findViewById<ImageView>(R.id.imageViewQrCode)!!.drawable as BitmapDrawable).bitmap
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // ZXing reads the code back from the raw pixels.
            val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
            // The JSON in the code, read through the DTO, must give back the whole profile, so the
            // share and the import agree.
            assertEquals(profile, Gson().fromJson(text, ConnectionSettingsActivity.ConnectionProfileDto::class.java).toConnectionProfile())
        }
    }

    @Test
    fun importByScanTwiceGetsAUniqueName() {
        val list = openConnections()
        // The import reads the address from the key "URL", written as here.
        val text = """{"name":"Sklad","URL":"http://sklad.example/helios/","domain":"TELTEVIO","functionId":4711}"""
        scan(text)
        assertEquals("Připojení 'Sklad' úspěšně importováno.", ShadowToast.getTextOfLatestToast())
        scan(text)
        // A second import of the same name gets the suffix " (1)" instead of replacing the first.
        assertEquals("Připojení 'Sklad (1)' úspěšně importováno.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Sklad", "Sklad (1)"), rows(list))
        // Every field of the scanned profile is kept, under the new name.
        assertEquals(ConnectionProfile(name = "Sklad (1)", url = "http://sklad.example/helios/", domain = "TELTEVIO", functionId = 4711), connectionManager.getConnections().last())
    }

    @Test
    fun invalidQrTextShowsItsError() {
        val list = openConnections()
        scan("ABC-123")
        // Text that is not JSON reports a JSON error.
        assertEquals("Chyba při čtení QR kódu: Neplatný JSON.", ShadowToast.getTextOfLatestToast())
        // Missing URL, missing name and a blank name each count as a wrong format; the text is the
        // assertion message, to tell the three cases apart.
        for (text in listOf("""{"url":"http://sklad.example/helios/"}""", """{"name":"Sklad"}""", """{"name":" ","url":"http://x/"}""")) {
            scan(text)
            assertEquals(text, "Neplatný formát QR kódu.", ShadowToast.getTextOfLatestToast())
        }
        // None of the failed scans added a row.
        assertEquals(emptyList<String>(), rows(list))
    }
}
