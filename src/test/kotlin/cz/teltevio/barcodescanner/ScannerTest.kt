/*
 * Runs each hardware scanner path end to end: every test sets the manufacturer, launches the app,
 * checks the setup broadcasts that the chosen vendor class sent, then sends a scan broadcast or
 * wedge key events and checks where the data lands. The helpers share the application context,
 * whose shadow records every broadcast sent and every activity started, so the assertions read
 * that record in the order things were sent. Tests with a server register a connection to the test
 * server and wait for its lists. Screens are reached through real menu clicks, so one test may see
 * the broadcasts of several screens.
 */
package cz.teltevio.barcodescanner

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import cz.teltevio.app.DynamicFormActivity
import cz.teltevio.app.R
import cz.teltevio.app.StandInTest
import cz.teltevio.app.connectionManager
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.app.connections.ConnectionSettingsActivity.ConnectionProfileDto
import cz.teltevio.app.device
import cz.teltevio.app.launchApp
import cz.teltevio.app.next
import cz.teltevio.start.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Hardware scans from the app's start: on the device that ScannerManager picks a vendor for, the
 * vendor's scan broadcast (or a wedge's key events) reaches the screen in front, and the vendor
 * class sends its setup intents.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's handheld, where the settings list shows its connection row
class ScannerTest : StandInTest() {
    /**
     * The application context sends the broadcasts, and its shadow keeps the list of sent
     * broadcasts and started activities that the assertions read.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The scan action is derived from the package name, so a package "a.b" gives "a.b.SCAN"; the
     * first vendor's intent output must name it, and the second vendor's scans arrive on it.
     */
    private val appScanAction = "${app.packageName}.SCAN"

    /** Starts the app from its launcher on a [manufacturer] device; with a server, once its lists are loaded. */
    private fun start(manufacturer: String, withServer: Boolean = false): ActivityScenario<Activity> {
        // The manufacturer is set before the launch, so the app starts as that device.
        device(manufacturer)
        // The profile points at the test server's base URL, so login and forms talk to it.
        if (withServer) connectionManager.addConnection(ConnectionProfile(name = "Sklad", url = standIn.baseUrl))
        val main = launchApp()
        // The language field fills only after the server's lists have loaded, so its text marks
        // the point where a scan can log in.
        if (withServer) main.onActivity { a -> Screen.waitFor { a.findViewById<TextView>(R.id.actv_language).text.isNotEmpty() } }
        return main
    }

    /** Main menu -> settings -> "Správa připojení". */
    private fun openConnections(main: ActivityScenario<Activity>, job: (ActivityScenario<Activity>) -> Unit) {
        main.onActivity { shadowOf(it).clickMenuItem(R.id.action_settings) }
        next<Activity>(main).use { settings ->
            settings.onActivity { a ->
                Screen.waitFor { true }
                // Preference rows have no ids, so the connection row is found by its text among
                // the rows that the fragment's list view has laid out.
                val list = ((a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat).listView
                (0 until list.childCount).map { list.getChildAt(it) }.first { "Správa připojení" in Screen.texts(it) }.performClick()
            }
            // The job runs while both the settings screen and the list screen are still open, and
            // both close afterwards.
            next<Activity>(settings).use(job)
        }
    }

    private fun broadcast(intent: Intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller asserts.
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A keyboard wedge types [text] into the activity, then its terminator. */
    private fun type(activity: Activity, text: String) {
        // The virtual keyboard map turns each character into key events, so a tab becomes a TAB
        // key and the trailing newline becomes the Enter that ends the burst.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("$text\n".toCharArray()).forEach { activity.dispatchKeyEvent(it) }
        // Advances the main looper's clock by 100 ms, running any delayed work posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Keeps the order in which the broadcasts were sent, so first(), last() and single() refer to
     * send order.
     */
    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    private fun assertLoggedIn(activity: Activity) {
        assertEquals("jnovak", activity.findViewById<EditText>(R.id.tiet_username).text.toString())
        assertEquals("heslo", activity.findViewById<EditText>(R.id.tiet_password).text.toString())
        // Login goes through the server, so the test waits for the form activity to be started
        // instead of checking for it at once.
        assertTrue(Screen.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == DynamicFormActivity::class.java.name })
    }

    private fun profileQr(name: String) = Gson().toJson(ConnectionProfileDto(name, "http://sklad.example/helios/", "FIRMA"))

    @Test
    fun zebraScanOnTheLoginScreenFillsBothFieldsAndLogsIn() {
        start("Zebra Technologies", withServer = true).use { main ->
            val api = sent("com.symbol.datawedge.api.ACTION")
            val configs = api.mapNotNull { it.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG") }
            assertEquals(listOf("INTENT", "KEYSTROKE", "BARCODE"), configs.map { it.getBundle("PLUGIN_CONFIG")!!.getString("PLUGIN_NAME") })
            assertTrue(configs.all { it.getString("PROFILE_NAME") == "Teltevio" })
            val intentOutput = configs[0].getBundle("PLUGIN_CONFIG")!!.getBundle("PARAM_LIST")!!
            // The intent output has to name appScanAction, or the app's receiver would never get
            // the scans.
            assertEquals(appScanAction, intentOutput.getString("intent_action"))
            assertEquals("2", intentOutput.getString("intent_delivery"))
            assertEquals("true", configs[2].getBundle("PLUGIN_CONFIG")!!.getBundle("PARAM_LIST")!!.getString("decoder_ean13"))
            // The last API call resumes the scanner input plugin, so the scanner ends up enabled
            // after being configured.
            assertEquals("RESUME_PLUGIN", api.last().getStringExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN"))

            // A scan without its label type is reported, not taken.
            broadcast(Intent(appScanAction).putExtra("com.symbol.datawedge.data_string", "x"))
            // Without a label type the scan is shown as an error toast and the fields stay empty.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Chyba skeneru"))

            // The tab inside the data splits it into the username and the password.
            broadcast(Intent(appScanAction).putExtra("com.symbol.datawedge.data_string", "jnovak\theslo")
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-CODE128"))
            main.onActivity(::assertLoggedIn)
        }
    }

    @Test
    fun keyenceScanOnTheLoginScreenLogsIn() {
        // This vendor sends no setup broadcast; its scans use appScanAction with the vendor's own
        // extra keys.
        start("KEYENCE", withServer = true).use { main ->
            assertTrue(shadowOf(app).broadcastIntents.isEmpty())
            broadcast(Intent(appScanAction).putExtra("com.keyence.autoid.scanmanagersdk.data", "jnovak\theslo")
                .putExtra("com.keyence.autoid.scanmanagersdk.code_type", "Code128"))
            main.onActivity(::assertLoggedIn)
        }
    }

    @Test
    fun honeywellScanOfAProfileQrImportsItOnTheConnectionList() {
        start("Honeywell").use { main ->
            val claim = sent("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER").single()
            assertEquals("com.intermec.datacollectionservice", claim.`package`)
            assertEquals("com.honeywell.sample.action.BARCODE_DATA",
                claim.getBundleExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES")!!.getString("DPR_DATA_INTENT_ACTION"))
            // Each action is cut down by name: "...ACTION_CLAIM_SCANNER" becomes "CLAIM_SCANNER"
            // after the last "ACTION_" and then "CLAIM", which leaves login, settings and list
            // each claiming in turn, with a release in between.
            openConnections(main) { list ->
                // Each screen releases the scanner when it goes and the next one claims it.
                assertEquals(listOf("CLAIM", "RELEASE", "CLAIM", "RELEASE", "CLAIM"),
                    shadowOf(app).broadcastIntents.map { it.action!!.substringAfterLast("ACTION_").substringBefore("_SCANNER") })
                // The scan uses the action named in the claim's properties.
                broadcast(Intent("com.honeywell.sample.action.BARCODE_DATA").putExtra("version", 1).putExtra("codeId", "s")
                    .putExtra("data", profileQr("Sklad B")))
                list.onActivity { assertTrue("Sklad B" in Screen.texts(it)) }
                // Only the imported profile is stored, with its URL and domain taken from the QR's
                // JSON.
                assertEquals(ConnectionProfile(name = "Sklad B", url = "http://sklad.example/helios/", domain = "FIRMA"), connectionManager.getConnections().single())
            }
        }
    }

    @Test
    fun datalogicScanOfAProfileQrImportsItOnTheConnectionList() {
        start("Datalogic").use { main ->
            openConnections(main) { list ->
                assertTrue(shadowOf(app).broadcastIntents.isEmpty())
                // This vendor's scans need both the decode action and its category.
                broadcast(Intent("com.datalogic.decodewedge.decode_action").addCategory("com.datalogic.decodewedge.decode_category")
                    .putExtra("com.datalogic.decode.intentwedge.barcode_string", profileQr("Sklad C"))
                    .putExtra("com.datalogic.decode.intentwedge.barcode_type", "QRCODE"))
                list.onActivity { assertTrue("Sklad C" in Screen.texts(it)) }
            }
        }
    }

    @Test
    fun chainwayScanOnAFormGoesToTheServerAsCodeScanned() {
        start("Chainway", withServer = true).use { main ->
            assertEquals(listOf("com.rscja.scanner.action.OPEN_BARCODE_RFID", "android.intent.action.OPEN_BARCODE_RFID"),
                shadowOf(app).broadcastIntents.take(2).map { it.action })
            assertEquals(2, sent("com.rscja.scanner.action.ENABLE_FUNCTION_BARCODE_RFID").first().getIntExtra("function", 0))
            // Login here is typed by hand, so only the form scan goes through the scanner.
            main.onActivity { a ->
                a.findViewById<EditText>(R.id.tiet_username).setText("jnovak")
                a.findViewById<EditText>(R.id.tiet_password).setText("heslo")
                a.findViewById<View>(R.id.button_login).performClick()
                Screen.waitFor { shadowOf(app).peekNextStartedActivity() != null }
            }
            next<Activity>(main).use { form ->
                form.onActivity { a ->
                    val root = a.window.decorView
                    // The form's views come from the server and carry tags instead of ids, so each
                    // one is waited for before it is used.
                    Screen.waitFor { root.findViewWithTag<View>("btnReceipt") != null }
                    root.findViewWithTag<View>("btnReceipt").performClick()
                    Screen.waitFor { root.findViewWithTag<View>("inpEan") != null }
                    broadcast(Intent("com.scanner.broadcast").putExtra("data", "8594001234567").putExtra("CODE_TYPE", "7"))
                    // The stand-in writes the code_scanned value into the field in focus.
                    assertTrue(Screen.waitFor { root.findViewWithTag<EditText>("inpEan").text.toString() == "8594001234567" })
                }
            }
        }
    }

    @Test
    fun pointMobileScanOnTheScannerTestScreenShowsDataSymbologyAndGs1() {
        start("POINT MOBILE").use { main ->
            main.onActivity { shadowOf(it).clickMenuItem(R.id.action_test_barcode) }
            next<Activity>(main).use { test ->
                test.onActivity { a ->
                    val shown = a.findViewById<TextView>(R.id.textViewScannedData)
                    // The decode value travels as bytes together with a decode-result flag and the
                    // symbology name.
                    fun scan(data: String, symbol: String) = broadcast(Intent("device.scanner.EVENT").putExtra("EXTRA_EVENT_DECODE_RESULT", true)
                        .putExtra("EXTRA_EVENT_DECODE_VALUE", data.toByteArray()).putExtra("EXTRA_EVENT_SYMBOL_NAME", symbol))
                    scan("0109501101020917\u001D10ABC123", "GS1-128")
                    assertEquals("Data: 0109501101020917\t10ABC123\nSymbologie: BCT_EAN_128 (GS1-128)\n" +
                        "(01) GTIN: 09501101020917\n(10) Batch/Lot: ABC123", shown.text.toString())
                    // The lines keep the screen's side margin, as the switches below do
                    fun x(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[0]
                    // The data text and the switch must share one left edge in window coordinates.
                    assertEquals(x(a.findViewById(R.id.switchScannerEnabled)), x(shown))

                    a.findViewById<View>(R.id.switchScannerEnabled).performClick()
                    // Switching the scanner off sends 0; the EAN-13 scan that follows is then not
                    // shown.
                    assertEquals(0, sent("device.common.ENABLED_SCANNER").last().getIntExtra("EXTRA_ENABLED_SCANNER", -1))
                    scan("4006381333931", "EAN-13")
                    assertFalse("4006381333931" in shown.text)

                    a.findViewById<View>(R.id.switchScannerEnabled).performClick()
                    // Switching it back on sends 1, and the scan button sends exactly one trigger
                    // with the value 1.
                    assertEquals(1, sent("device.common.ENABLED_SCANNER").last().getIntExtra("EXTRA_ENABLED_SCANNER", -1))
                    a.findViewById<View>(R.id.buttonScan).performClick()
                    assertEquals(1, sent("device.scanner.ACTION_TRIGGER").single().getIntExtra("EXTRA_TRIGGER", -1))
                }
            }
        }
    }

    @Test
    fun wedgeScanOnTheScannerTestScreenShowsItsGs1Elements() {
        // This manufacturer gets the keyboard wedge path, as the KEYBOARD_WEDGE symbology below
        // shows.
        start("Google").use { main ->
            main.onActivity { shadowOf(it).clickMenuItem(R.id.action_test_barcode) }
            next<Activity>(main).use { test ->
                test.onActivity { a ->
                    // The wedge sends the AIM id and a TAB for each GS; a TAB inside the burst does not end it.
                    type(a, "]C1010950110102091710ABC\t21XYZ")
                    // The "]C1" identifier is stripped from the data, and the tab stays in it; the
                    // parse gives (01) as 14 digits, (10) ABC up to the tab, and (21) XYZ up to
                    // the newline.
                    assertEquals("Data: 010950110102091710ABC\t21XYZ\nSymbologie: BCT_EAN_128 (KEYBOARD_WEDGE)\n" +
                        "(01) GTIN: 09501101020917\n(10) Batch/Lot: ABC\n(21) Serial No.: XYZ",
                        a.findViewById<TextView>(R.id.textViewScannedData).text.toString())
                }
            }
        }
    }
}
