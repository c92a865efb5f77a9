package cz.teltevio.barcodescanner

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * The camera scanner, run from the app's start on a device that no vendor matches, so that
 * ScannerManager picks the camera (GoogleScanner). This machine has no camera: CameraX starts and
 * finds none, so a scan feeds the scanner screen's analyzer frames itself, and ML Kit's native
 * detector stands aside for one that finds the test's codes.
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

    /** A code that the detector finds at [box] (in the upright frame), with [raw] as its value. */
    private fun code(raw: String?, format: Int, box: Rect) = Barcode(stub<BarcodeSource> { name ->
        when (name) { "getRawValue" -> raw; "getFormat" -> format; "getBoundingBox" -> Rect(box); else -> null }
    })

    /** A 1280x720 camera frame, turned 90 degrees as a phone held upright gives it. */
    private fun frame(): ImageProxy {
        val plane = object : Image.Plane() {
            override fun getRowStride() = 1280
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.allocate(1280 * 720)
        }
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = 1280
            override fun getHeight() = 720
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane, plane, plane)
            override fun close() {}
        }
        val info = stub<ImageInfo> { name -> if (name == "getRotationDegrees") 90 else null }
        return stub { name -> when (name) { "getImage" -> image; "getImageInfo" -> info; "getWidth" -> 1280; "getHeight" -> 720; else -> null } }
    }

    /**
     * Runs one camera scan for the calling screen, which is paused meanwhile. The camera shows
     * each of [sights] in turn for two frames 250 ms apart, longer than the scanner's 200 ms wait
     * for a steady read; a sight before the last leaves the scanner looking. The scanner screen's
     * result goes back to the caller.
     */
    private fun scan(caller: ActivityScenario<Activity>, intent: Intent, vararg sights: List<Barcode>) {
        caller.moveToState(Lifecycle.State.STARTED)
        // Android creates the manifest's providers as the process starts, Robolectric once asked: ML Kit's sets it up
        context.contentResolver.acquireContentProviderClient("${context.packageName}.mlkitinitprovider")!!.close()
        ShadowImageAnalysis.analyzer = null
        val result = ActivityScenario.launchActivityForResult<MlKitScannerActivity>(intent).use { scanner ->
            assertTrue(Screen.waitFor { ShadowImageAnalysis.analyzer != null })
            for (codes in sights) {
                scanner.onActivity { assertFalse(it.isFinishing) }
                ShadowBarcodeScanning.found = codes
                repeat(2) {
                    // The scanner times its read by the wall clock, as on a device
                    ShadowImageAnalysis.analyzer!!.analyze(frame())
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(250)
                }
            }
            scanner.result
        }
        caller.onActivity { shadowOf(it).receiveResult(intent, result.resultCode, result.resultData) }
        caller.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    @Config(shadows = [ShadowBarcodeScanning::class, ShadowImageAnalysis::class], instrumentedPackages = ["androidx.camera.core", "com.google.mlkit.vision.barcode"])
    fun singleAndMultipleResultsComeBackToTheCallingScreen() {
        val centre = Rect(310, 590, 410, 690)
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        launchApp().use { main ->
            main.onActivity { activity -> shadowOf(activity).clickMenuItem(AppR.id.action_test_barcode) }
            next<Activity>(main).use { testScreen ->
                lateinit var text: TextView
                testScreen.onActivity { activity ->
                    text = activity.findViewById(AppR.id.textViewScannedData)
                    activity.findViewById<Button>(AppR.id.buttonScan).performClick()
                }
                // A code that the detector cannot read leaves the scanner looking
                scan(testScreen, nextScannerIntent(), listOf(code(null, Barcode.FORMAT_QR_CODE, centre)),
                    listOf(code("5901234123457", Barcode.FORMAT_EAN_13, centre)))
                assertEquals("Data: 5901234123457\nSymbologie: BCT_EAN_13 (32)", text.text.toString())

                lateinit var intent: Intent
                testScreen.onActivity { activity ->
                    activity.findViewById<View>(AppR.id.switchMultiScan).performClick()
                    activity.findViewById<Button>(AppR.id.buttonScan).performClick()
                    intent = nextScannerIntent()
                }
                assertTrue(intent.getBooleanExtra(MlKitScannerActivity.EXTRA_ALLOW_MULTIPLE, false))
                scan(testScreen, intent, listOf(code("ABC-123", Barcode.FORMAT_UNKNOWN, Rect(310, 700, 410, 760)),
                    code("https://teltevio.cz/a", Barcode.FORMAT_QR_CODE, centre)))
                assertEquals("Data: https://teltevio.cz/a\nSymbologie: BCT_QRCODE (256)\n\nData: ABC-123\nSymbologie: BCT_NOT_SUPPORTED (-1)", text.text.toString())
            }
        }
    }
}

/** Answers each call on [T] by its method's name. */
private inline fun <reified T> stub(crossinline answer: (String) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

/** ML Kit's detector is native code that cannot load here: it finds [found] in every frame. */
@Implements(BarcodeScanning::class)
class ShadowBarcodeScanning {
    companion object {
        var found: List<Barcode> = emptyList()

        @JvmStatic
        @Implementation
        fun getClient(options: BarcodeScannerOptions): BarcodeScanner = stub { name -> if (name == "process") Tasks.forResult(found) else null }
    }
}

/** CameraX finds no camera here, so the analyzer that the scanner screen installs is kept to be fed frames. */
@Implements(ImageAnalysis::class)
class ShadowImageAnalysis {
    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        Companion.analyzer = analyzer
    }

    companion object {
        var analyzer: ImageAnalysis.Analyzer? = null
    }
}
