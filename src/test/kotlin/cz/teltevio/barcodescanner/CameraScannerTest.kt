package cz.teltevio.barcodescanner

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.mlkit.vision.barcode.common.Barcode
import cz.teltevio.app.R as AppR
import cz.teltevio.app.device
import cz.teltevio.app.launchApp
import cz.teltevio.app.next
import cz.teltevio.barcodescanner.widget.ViewfinderView
import cz.teltevio.start.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The camera scanner, run from the app's start on a device that no vendor matches, so that
 * ScannerManager picks the camera (GoogleScanner). This machine has no camera: CameraX starts and
 * finds none, so the scanner screen's result is set as its analyzer callback sets it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraScannerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun noVendorDevice() = device("unknown")

    private fun nextScannerIntent(): Intent {
        val started = shadowOf(context).nextStartedActivity
        assertEquals(MlKitScannerActivity::class.java.name, started?.component?.className)
        return started
    }

    /** The login screen's scan button opens the scanner; returns the intent it started. */
    private fun scannerIntentFromLogin(): Intent {
        launchApp().use { it.onActivity { activity -> activity.findViewById<View>(AppR.id.toolbar_scan_button).performClick() } }
        return nextScannerIntent()
    }

    private fun scannerLogs() = ShadowLog.getLogsForTag("MlKitScannerActivity")

    /** The SCAN key's way there is SettingsTest's (a mapped key). */
    @Test
    fun scanButtonAndMenuOpenTheScannerScreen() {
        lateinit var intent: Intent
        launchApp().use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<View>(AppR.id.toolbar_scan_button).performClick()
                intent = nextScannerIntent()
                assertFalse(intent.getBooleanExtra(MlKitScannerActivity.EXTRA_ALLOW_MULTIPLE, true))
                shadowOf(activity).clickMenuItem(AppR.id.toolbar_scan_button)
                nextScannerIntent()
            }
        }
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch<MlKitScannerActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                Screen.waitFor { true }
                val preview = activity.findViewById<PreviewView>(R.id.cameraPreview)
                val viewfinder = activity.findViewById<ViewfinderView>(R.id.viewfinderView)
                assertTrue(preview.isShown && preview.height > 0)
                assertEquals(listOf(preview.left, preview.top, preview.right, preview.bottom), listOf(viewfinder.left, viewfinder.top, viewfinder.right, viewfinder.bottom))
                val box = viewfinder.getBoxRect()!!
                assertEquals(preview.width * 0.6f, box.width(), 1f)
                assertEquals(preview.height / 2f, box.centerY(), 1f)
                assertEquals(listOf("Zoom: 1.0x", "Remember zoom"), Screen.texts(activity))
                assertTrue(activity.findViewById<SwitchCompat>(R.id.switchRememberZoom).isChecked)
                assertTrue(scannerLogs().none { it.msg.startsWith("Failed to apply dynamic app theme") })
            }
        }
    }

    @Test
    fun deniedCameraPermissionShowsTheToastAndCancels() {
        launchApp().use { login ->
            lateinit var intent: Intent
            login.onActivity { activity ->
                activity.findViewById<View>(AppR.id.toolbar_scan_button).performClick()
                intent = nextScannerIntent()
            }
            val result = ActivityScenario.launchActivityForResult<MlKitScannerActivity>(intent).use { scenario ->
                scenario.onActivity { activity ->
                    val request = shadowOf(activity).lastRequestedPermission
                    assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
                }
                scenario.result
            }
            assertEquals("Camera permission is required to use the scanner", ShadowToast.getTextOfLatestToast())
            assertEquals(Activity.RESULT_CANCELED, result.resultCode)
            // The login screen takes the cancel quietly: no scan, no scanner error
            login.onActivity { activity ->
                shadowOf(activity).receiveResult(intent, result.resultCode, result.resultData)
                assertEquals("", activity.findViewById<TextView>(AppR.id.tiet_username).text.toString())
            }
            assertEquals(1, ShadowToast.shownToastCount())
        }
    }

    @Test
    fun grantedCameraPermissionStartsCameraX() {
        val intent = scannerIntentFromLogin()
        ActivityScenario.launch<MlKitScannerActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
                // CameraX comes up and looks for the back camera, which this machine does not have
                assertTrue(Screen.waitFor { scannerLogs().any { it.msg == "Use case binding failed" } })
                val failure = scannerLogs().first { it.msg == "Use case binding failed" }.throwable
                assertTrue(failure.message!!.startsWith("No available camera can be found"))
                assertFalse(activity.isFinishing)
            }
        }
    }

    @Test
    fun torchAndRememberZoomAreSavedOnPause() {
        prefs.edit().putBoolean("pref_last_flashlight_state", true).putFloat("pref_last_zoom", 2.5f).commit()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val intent = scannerIntentFromLogin()
        ActivityScenario.launch<MlKitScannerActivity>(intent).use { scenario ->
            scenario.onActivity { it.findViewById<SwitchCompat>(R.id.switchRememberZoom).performClick() }
            scenario.moveToState(Lifecycle.State.CREATED)
        }
        assertEquals(listOf(false, 1f, true), listOf(prefs.getBoolean("pref_remember_zoom", true), prefs.getFloat("pref_last_zoom", 0f), prefs.getBoolean("pref_last_flashlight_state", false)))
        // The switch comes back off; with remembering the torch off, its state is saved as off
        prefs.edit().putBoolean("pref_remember_flashlight", false).commit()
        ActivityScenario.launch<MlKitScannerActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val switch = activity.findViewById<SwitchCompat>(R.id.switchRememberZoom)
                assertFalse(switch.isChecked)
                switch.performClick()
            }
            scenario.moveToState(Lifecycle.State.CREATED)
        }
        assertEquals(listOf(true, false), listOf(prefs.getBoolean("pref_remember_zoom", false), prefs.getBoolean("pref_last_flashlight_state", true)))
    }

    /**
     * Runs one camera scan for the calling screen: the scanner screen sets [data] and RESULT_OK and
     * finishes, as its analyzer callback does, and the result goes back to the caller, which is
     * paused meanwhile.
     */
    private fun scan(caller: ActivityScenario<Activity>, intent: Intent, data: Intent) {
        caller.moveToState(Lifecycle.State.STARTED)
        val result = ActivityScenario.launchActivityForResult<MlKitScannerActivity>(intent).use { scanner ->
            scanner.onActivity { it.setResult(Activity.RESULT_OK, data); it.finish() }
            scanner.result
        }
        caller.onActivity { shadowOf(it).receiveResult(intent, result.resultCode, result.resultData) }
        caller.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun singleAndMultipleResultsComeBackToTheCallingScreen() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        launchApp().use { main ->
            main.onActivity { activity -> shadowOf(activity).clickMenuItem(AppR.id.action_test_barcode) }
            next<Activity>(main).use { testScreen ->
                lateinit var text: TextView
                testScreen.onActivity { activity ->
                    text = activity.findViewById(AppR.id.textViewScannedData)
                    activity.findViewById<Button>(AppR.id.buttonScan).performClick()
                }
                scan(testScreen, nextScannerIntent(), Intent()
                    .putExtra(MlKitScannerActivity.EXTRA_SCAN_RESULT_DATA, "5901234123457")
                    .putExtra(MlKitScannerActivity.EXTRA_SCAN_RESULT_FORMAT, Barcode.FORMAT_EAN_13))
                assertEquals("Data: 5901234123457\nSymbologie: BCT_EAN_13 (32)", text.text.toString())

                lateinit var intent: Intent
                testScreen.onActivity { activity ->
                    activity.findViewById<View>(AppR.id.switchMultiScan).performClick()
                    activity.findViewById<Button>(AppR.id.buttonScan).performClick()
                    intent = nextScannerIntent()
                }
                assertTrue(intent.getBooleanExtra(MlKitScannerActivity.EXTRA_ALLOW_MULTIPLE, false))
                scan(testScreen, intent, Intent()
                    .putExtra(MlKitScannerActivity.EXTRA_SCAN_MULTI_DATA, arrayOf("https://teltevio.cz/a", "ABC-123"))
                    .putExtra(MlKitScannerActivity.EXTRA_SCAN_MULTI_FORMATS, intArrayOf(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UNKNOWN)))
                assertEquals("Data: https://teltevio.cz/a\nSymbologie: BCT_QRCODE (256)\n\nData: ABC-123\nSymbologie: BCT_NOT_SUPPORTED (-1)", text.text.toString())
            }
        }
    }
}
