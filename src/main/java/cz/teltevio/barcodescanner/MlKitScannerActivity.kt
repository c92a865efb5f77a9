/*
 * Runs a full-screen back-camera barcode scanner and returns the code or codes it reads to the
 * caller through the result Intent. onCreate reads the tuning values from shared preferences,
 * wires up the views and checks camera permission, and then startCamera obtains the camera
 * provider and hands it to bindCameraPreview. bindCameraPreview binds a preview and an image
 * analysis stream, restores the torch and zoom, and adds pinch, double-tap and tap-to-focus
 * handling. Each analysis frame goes through BarcodeAnalyzer: ML Kit detection, a filter to the
 * viewfinder box, a short stabilization window, and then a callback that sets the result and
 * finishes. Separately, accelerometer events schedule a re-focus on the viewfinder center once the
 * device stops moving, and onPause saves the torch and zoom state for the next session.
 */
package cz.teltevio.barcodescanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.util.ThemeApplicator
import cz.teltevio.barcodescanner.widget.ViewfinderView

import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.sqrt

/**
 * Activity involving camera scanning using ML Kit.
 */
class MlKitScannerActivity : AppCompatActivity(), SensorEventListener {

    /**
     * The request code must match the one checked in onRequestPermissionsResult. The PREF_ keys
     * are read and written in the same preferences file that also holds the string-typed tuning
     * values.
     */
    companion object {
        private const val CAMERA_PERMISSION_REQUEST_CODE = 101
        private const val TAG = "MlKitScannerActivity"
        private const val PREFS_NAME = "cz.teltevio.app_preferences"
        private const val PREF_REMEMBER_ZOOM = "pref_remember_zoom"
        private const val PREF_LAST_ZOOM = "pref_last_zoom"
        private const val PREF_REMEMBER_FLASHLIGHT = "pref_remember_flashlight"
        private const val PREF_LAST_FLASHLIGHT_STATE = "pref_last_flashlight_state"

        /**
         * These are the result keys. Single mode fills EXTRA_SCAN_RESULT_DATA and
         * EXTRA_SCAN_RESULT_FORMAT, and multiple mode fills the two EXTRA_SCAN_MULTI_ arrays
         * instead.
         */
        const val EXTRA_SCAN_RESULT_DATA = "extra_scan_result_data"
        const val EXTRA_SCAN_RESULT_FORMAT = "extra_scan_result_format"
        const val EXTRA_SCAN_MULTI_DATA = "extra_scan_multi_data"
        const val EXTRA_SCAN_MULTI_FORMATS = "extra_scan_multi_formats"
        /**
         * Read once in onCreate, this decides whether the analyzer reports every aggregated code
         * or applies the single-code aim delay.
         */
        const val EXTRA_ALLOW_MULTIPLE = "extra_allow_multiple"
        const val EXTRA_VIEWFINDER_SIZE_PERCENT = "extra_viewfinder_size_percent"
    }

    /**
     * The single thread runs BarcodeAnalyzer.analyze for each frame in order. It is shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var cameraPreviewView: PreviewView
    private lateinit var viewfinderView: ViewfinderView
    private lateinit var btnFlashlight: FloatingActionButton
    private lateinit var bottomControlsArea: View
    private lateinit var zoomControlsGroup: View
    private lateinit var tvZoomValue: TextView
    private lateinit var switchRememberZoom: SwitchCompat

    private lateinit var sharedPrefs: SharedPreferences
    /**
     * Created in setupOrientationListener, enabled in onResume and disabled in onPause, so it only
     * rotates controls while the activity is visible.
     */
    private var orientationEventListener: OrientationEventListener? = null

    private lateinit var sensorManager: SensorManager
    /**
     * This is null on devices without an accelerometer. In that case no sensor listener is
     * registered, and motion-triggered focus never runs.
     */
    private var accelerometer: Sensor? = null

    // Smart Focus Algorithm variables
    private var currentAcceleration = SensorManager.GRAVITY_EARTH
    /**
     * Starting both magnitudes at standard gravity makes the first delta close to zero for a
     * device at rest, so the first sample does not look like a jolt.
     */
    private var lastAcceleration = SensorManager.GRAVITY_EARTH
    /**
     * This is a leaky sum of magnitude changes, updated in onSensorChanged and compared against
     * motionThreshold.
     */
    private var acceleration = 0f

    /**
     * Assigned only when bindToLifecycle succeeds. Code that can run earlier, or after a failed
     * bind, checks isInitialized first.
     */
    private lateinit var camera: Camera
    /**
     * Loaded from preferences in loadTuningParameters, applied to the camera at bind time, flipped
     * by toggleFlashlight and saved in onPause.
     */
    private var isTorchOn = false
    /**
     * This is an edge flag. Only the transitions between moving and still cancel or schedule a
     * focus, not every sensor sample above or below the threshold.
     */
    private var isDeviceMoving = false
    /**
     * Wall-clock time of the last smart focus. onSensorChanged uses it to rate-limit re-focus to
     * smartFocusMinIntervalMs.
     */
    private var lastFocusTime = 0L
    /**
     * Runs the delayed startup focus and smartFocusRunnable on the UI thread. All pending posts
     * are removed in onDestroy.
     */
    private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())

    // Core Logic Thresholds
    private var motionThreshold = 1.5f
    /**
     * The var thresholds can be overridden from preferences in loadTuningParameters. The val ones
     * are fixed.
     */
    private var smartFocusMinIntervalMs = 600L
    private var smartFocusSettleDelayMs = 150L
    /**
     * Passed as the focus action's auto-cancel duration. setAutoCancelDuration requires it to be
     * at least 1 ms.
     */
    private val smartFocusAutoCancelMs = 2000L
    /**
     * After several codes were last seen together, the aim delay stays in force for this long.
     */
    private val multiCodeLockMemoryMs = 2000L
    /**
     * In single mode, this is how long the analyzer holds back a result after several codes first
     * appeared, so the user can center one.
     */
    private var multiCodeAimDelayMs = 1500L
    /**
     * Wait between the preview first reaching STREAMING and the first focus, which also releases
     * isStartupFocusLocked.
     */
    private val startupStabilizationDelayMs = 150L
    /**
     * Time from the first in-box detection until the aggregated codes are reported.
     */
    private var scanStabilizationWindowMs = 200L

    private var allowMultiple = false
    private var rememberFlashlight = true
    /**
     * While true, onSensorChanged ignores all events. The delayed startup post in
     * bindCameraPreview clears it; onResume sets it again and, once a camera is bound, clears it
     * after the same delay.
     */
    private var isStartupFocusLocked = true

    /**
     * Used both for motion-triggered focus and its cancellation. Recording lastFocusTime after
     * focusing feeds the minimum-interval check.
     */
    private val smartFocusRunnable = Runnable {
        triggerSmartFocus()
        lastFocusTime = System.currentTimeMillis()
    }

    /**
     * Holds the mapped provider future so the main-thread listener in startCamera can read the
     * completed result.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var cameraProvider: ProcessCameraProvider

    /**
     * The order matters. Tuning values and the remembered torch state load before the camera can
     * bind, and views are looked up before the insets and theme code touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default false means single-code mode when the caller sets no flag.
        allowMultiple = intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false)

        sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Must run before startCamera, because bindCameraPreview applies isTorchOn and the
        // analyzer reads the thresholds.
        loadTuningParameters()

        // Lets content draw behind the system bars. The insets listener below then pads the bottom
        // controls so they stay reachable.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_ml_kit_scanner)

        cameraPreviewView = findViewById(R.id.cameraPreview)
        viewfinderView = findViewById(R.id.viewfinderView)
        btnFlashlight = findViewById(R.id.btnFlashlight)
        bottomControlsArea = findViewById(R.id.bottomControlsArea)
        zoomControlsGroup = findViewById(R.id.zoomControlsGroup)
        tvZoomValue = findViewById(R.id.tvZoomValue)
        switchRememberZoom = findViewById(R.id.switchRememberZoom)

        // The size is stored as a string. A missing or non-numeric value falls back to 0.6, and a
        // stored "0.75" gives 0.75.
        val customPercent = sharedPrefs.getString(
            "pref_scanner_viewfinder_size",
            "0.60"
        )?.toFloatOrNull() ?: 0.6f
        viewfinderView.setSizePercent(customPercent)

        // One thread means frames are analyzed strictly one after another.
        cameraExecutor = Executors.newSingleThreadExecutor()

        val rootView = findViewById<View>(android.R.id.content)
        // The insets are returned unchanged, so child views still receive them after the bottom
        // padding is applied.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            // systemBars() selects the status, navigation and caption bar insets
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            bottomControlsArea.setPadding(0, 0, 0, navInsets.bottom)
            insets
        }

        btnFlashlight.setOnClickListener {
            toggleFlashlight()
        }

        // Defaults to remembering zoom when the preference was never saved.
        switchRememberZoom.isChecked = sharedPrefs.getBoolean(PREF_REMEMBER_ZOOM, true)

        // Theme styling is looked up by reflection. Any failure is only logged, and the switch
        // keeps its layout styling.
        try {
            val isDarkMode = AppTheme::class.java.getMethod("isDarkMode", Context::class.java).invoke(AppTheme, this) as Boolean
            ThemeApplicator::class.java.getDeclaredField("INSTANCE").get(null).let { applicatorInstance ->
                val method = ThemeApplicator::class.java.getMethod("applyTheme", View::class.java, Boolean::class.javaPrimitiveType)
                method.invoke(applicatorInstance, switchRememberZoom, isDarkMode)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to apply dynamic app theme to switch (reflection error)", e)
        }

        setupOrientationListener()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // Without permission the camera starts later from onRequestPermissionsResult, or the
        // activity finishes.
        if (isCameraPermissionGranted()) {
            startCamera()
        } else {
            requestCameraPermission()
        }
    }

    /**
     * Removing all callbacks stops a pending startup or smart focus from touching the camera after
     * destruction. Shutting down the executor stops it from accepting new frame tasks.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        cameraExecutor.shutdown()
    }

    /**
     * Re-arms the startup lock. Motion focus stays off until the startup post in bindCameraPreview
     * clears it, or, once a camera is bound, until the same delay has passed after this resume.
     */
    override fun onResume() {
        super.onResume()
        orientationEventListener?.enable()

        isStartupFocusLocked = true
        // The stream observer detached itself after the first bind, so a later resume clears the
        // lock itself.
        if (::camera.isInitialized) mainHandler.postDelayed({ isStartupFocusLocked = false }, startupStabilizationDelayMs)

        // The sensor is registered only while resumed, which pairs with unregisterListener in
        // onPause.
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Cancels any scheduled smart focus, then saves the zoom switch, the torch state and the zoom
     * ratio in one asynchronous apply.
     */
    override fun onPause() {
        super.onPause()
        orientationEventListener?.disable()

        sensorManager.unregisterListener(this)
        mainHandler.removeCallbacks(smartFocusRunnable)

        val isRemembered = switchRememberZoom.isChecked
        val editor = sharedPrefs.edit()
        editor.putBoolean(PREF_REMEMBER_ZOOM, isRemembered)
        // When remembering the flashlight is off, false is saved, so the next launch starts with
        // the torch off.
        editor.putBoolean(PREF_LAST_FLASHLIGHT_STATE, if (rememberFlashlight) isTorchOn else false)

        // If the camera never bound, for example after a failed bind, or if remembering is off, a
        // ratio of 1 is stored.
        if (isRemembered && ::camera.isInitialized) {
            // A null zoom state falls back to a ratio of 1.
            val zoomState = camera.cameraInfo.zoomState.value
            editor.putFloat(PREF_LAST_ZOOM, zoomState?.zoomRatio ?: 1f)
        } else {
            editor.putFloat(PREF_LAST_ZOOM, 1f)
        }
        editor.apply()
    }

    /**
     * Counter-rotates the flashlight button and zoom controls so they stay upright while the
     * activity layout itself does not rotate.
     */
    private fun setupOrientationListener() {
        orientationEventListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Skips readings taken while the device lies flat and has no usable orientation.
                if (orientation == ORIENTATION_UNKNOWN) return

                // Each band is 90 degrees wide and centered on a quarter turn. For example, 100
                // gives -90, 200 gives 180, 300 gives 90, and 350 or 20 give 0.
                val rotation = when (orientation) {
                    in 45 until 135 -> -90f
                    in 135 until 225 -> 180f
                    in 225 until 315 -> 90f
                    else -> 0f
                }

                btnFlashlight.animate().rotation(rotation).setDuration(200).start()
                zoomControlsGroup.animate().rotation(rotation).setDuration(200).start()
            }
        }
    }

    /**
     * Each value is stored as a string and parsed, and an unparsable string falls back to the
     * field's initial default. A non-string stored value makes getString throw, and the catch then
     * leaves this and all later fields as they were.
     */
    private fun loadTuningParameters() {
        try {
            motionThreshold = sharedPrefs.getString(
                "pref_scanner_motion_threshold",
                "1.5"
            )?.toFloatOrNull() ?: 1.5f

            smartFocusMinIntervalMs = sharedPrefs.getString(
                "pref_scanner_focus_interval",
                "600"
            )?.toLongOrNull() ?: 600L

            smartFocusSettleDelayMs = sharedPrefs.getString(
                "pref_scanner_settle_delay",
                "150"
            )?.toLongOrNull() ?: 150L

            scanStabilizationWindowMs = sharedPrefs.getString(
                "pref_scanner_stabilization_window",
                "200"
            )?.toLongOrNull() ?: 200L

            multiCodeAimDelayMs = sharedPrefs.getString(
                "pref_scanner_multicode_delay",
                "1500"
            )?.toLongOrNull() ?: 1500L

            rememberFlashlight = sharedPrefs.getBoolean(PREF_REMEMBER_FLASHLIGHT, true)
            // The saved torch state only counts when remembering the flashlight is enabled.
            isTorchOn = if (rememberFlashlight) sharedPrefs.getBoolean(PREF_LAST_FLASHLIGHT_STATE, false) else false
        } catch (e: Exception) {
            Log.e(TAG, "Error loading tuning parameters, using defaults", e)
        }
    }

    /**
     * An empty grantResults array, which happens when the request is interrupted, is treated like
     * a denial. The activity then returns RESULT_CANCELED and finishes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                Toast.makeText(this, "Camera permission is required to use the scanner", Toast.LENGTH_LONG).show()
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun isCameraPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    /**
     * Gets the process-wide camera provider asynchronously. Initialization is built at most once
     * per provider state, and completion is delivered on the main executor, where
     * bindCameraPreview runs.
     */
    private fun startCamera() {
        // Obtain the process-wide camera provider, initializing CameraX on first use
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // Runs on the main executor because bindCameraPreview touches views. The future is already
        // complete when this listener fires.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraPreview(cameraProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindCameraPreview(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()

        // Back-facing lens
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        preview.setSurfaceProvider(cameraPreviewView.surfaceProvider)

        val resolutionSelector = ResolutionSelector.Builder()
            // Analysis frames are requested around 1280x720 rather than at full sensor resolution.
            .setResolutionStrategy(ResolutionStrategy(Size(1280, 720), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER))
            .build()

        // Keep only the latest frame (backpressure strategy 0)
        val imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // Invoked from the analyzer's main-thread success listener with codes sorted
        // nearest-first. It writes the result, vibrates and finishes.
        val analyzer = BarcodeAnalyzer { barcodes ->
            val intent = Intent()
            if (allowMultiple) {
                // Entries keep the sorted order, so index 0 in both arrays is the code nearest the
                // viewfinder center.
                val values = barcodes.map { it.rawValue }.toTypedArray()
                val formats = barcodes.map {
                    // Any format above 4096, or equal to 0, is reported as -1. For example, 0
                    // becomes -1 and 256 stays 256.
                    it.format
                }.toIntArray()
                intent.putExtra(EXTRA_SCAN_MULTI_DATA, values)
                intent.putExtra(EXTRA_SCAN_MULTI_FORMATS, formats)
            } else {
                // In single mode only the nearest code is returned.
                val barcode = barcodes.first()
                intent.putExtra(EXTRA_SCAN_RESULT_DATA, barcode.rawValue)
                intent.putExtra(EXTRA_SCAN_RESULT_FORMAT, barcode.format)
            }
            triggerVibration()
            setResult(RESULT_OK, intent)
            finish()
        }
        // Installs the analyzer to run on cameraExecutor.
        imageAnalysis.setAnalyzer(cameraExecutor, analyzer)

        try {
            // Unbinding everything first means a second call does not leave an earlier binding
            // attached.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)

            // The flash button stays as the layout defines it when the camera has no flash unit.
            // Otherwise it is shown and the remembered torch state is applied.
            val hasFlashUnit = camera.cameraInfo.hasFlashUnit()
            if (hasFlashUnit) {
                btnFlashlight.visibility = View.VISIBLE
                camera.cameraControl.enableTorch(isTorchOn)
                updateFlashlightIcon()
            }

            // Waits for the first STREAMING state, detaches every observer this activity
            // registered on the stream state, and then schedules the startup focus. Because of the
            // detach, the focus happens only once per bind.
            cameraPreviewView.previewStreamState.observe(this) { state ->
                if (state == PreviewView.StreamState.STREAMING) {
                    // Detach every observer this activity registered on the stream state
                    cameraPreviewView.previewStreamState.removeObservers(this)
                    // The delayed post focuses on the viewfinder center and then releases the lock
                    // that blocks motion-triggered focus.
                    mainHandler.postDelayed({
                        triggerSmartFocus()
                        lastFocusTime = System.currentTimeMillis()
                        isStartupFocusLocked = false
                    }, startupStabilizationDelayMs)
                }
            }

            // Restores the saved ratio when remembering is on, otherwise 1. The label is updated
            // with the same value.
            val rememberZoom = switchRememberZoom.isChecked
            if (rememberZoom) {
                val lastZoomRatio = sharedPrefs.getFloat(PREF_LAST_ZOOM, 1f)
                camera.cameraControl.setZoomRatio(lastZoomRatio)
                updateZoomText(lastZoomRatio)
            } else {
                camera.cameraControl.setZoomRatio(1f)
                updateZoomText(1f)
            }

            // Pinch zoom multiplies the current ratio by the frame's scale factor. For example,
            // 2.0 times 1.1 requests 2.2.
            val scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val zoomState = camera.cameraInfo.zoomState.value
                    val currentZoomRatio = zoomState?.zoomRatio ?: 1f
                    val scaleFactor = detector.scaleFactor
                    camera.cameraControl.setZoomRatio(scaleFactor * currentZoomRatio)
                    updateZoomText(scaleFactor * currentZoomRatio)
                    return true
                }
            })

            // Double tap resets zoom to 1.
            val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (::camera.isInitialized) {
                        camera.cameraControl.setZoomRatio(1f)
                        updateZoomText(1f)
                    }
                    return true
                }
            })

            // Every event goes to both detectors. A finger lift that is not part of an active
            // pinch also triggers tap-to-focus at that point, and the listener always consumes the
            // event.
            viewfinderView.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                scaleGestureDetector.onTouchEvent(event)
                if (!scaleGestureDetector.isInProgress && event.action == MotionEvent.ACTION_UP) {
                    try {
                        val meteringPointFactory = cameraPreviewView.meteringPointFactory
                        // Converts view coordinates into a normalized metering point for the
                        // camera.
                        val focusPoint = meteringPointFactory.createPoint(event.x, event.y)
                        // Flag 1 requests auto focus only
                        val meteringAction = FocusMeteringAction.Builder(focusPoint, FocusMeteringAction.FLAG_AF)
                            .setAutoCancelDuration(smartFocusAutoCancelMs, TimeUnit.MILLISECONDS)
                            .build()
                        camera.cameraControl.startFocusAndMetering(meteringAction)
                    } catch (e: Exception) {
                        Log.e(TAG, "Touch focus failed", e)
                    }
                }
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed", e)
        }
    }

    /**
     * Does nothing before the camera binds or when it has no flash. The state, the camera and the
     * icon change together.
     */
    private fun toggleFlashlight() {
        if (::camera.isInitialized && camera.cameraInfo.hasFlashUnit()) {
            isTorchOn = !isTorchOn
            camera.cameraControl.enableTorch(isTorchOn)
            updateFlashlightIcon()
        }
    }

    private fun updateFlashlightIcon() {
        if (isTorchOn) {
            btnFlashlight.setImageResource(R.drawable.ic_flashlight_on)
        } else {
            btnFlashlight.setImageResource(R.drawable.ic_flashlight_off)
        }
    }

    /**
     * Locale.US keeps the decimal point regardless of device locale. For example, 2.0 shows as
     * "Zoom: 2.0x".
     */
    private fun updateZoomText(zoomValue: Float) {
        val formatted = String.format(Locale.US, "Zoom: %.1fx", zoomValue)
        tvZoomValue.text = formatted
    }

    /**
     * On API 31 and above the vibrator comes from VibratorManager, and older devices use a 50 ms
     * one-shot. Failures are logged so the result is still returned.
     */
    private fun triggerVibration() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE))
                return
            }
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to vibrate", e)
        }
    }

    /**
     * Uses accelerometer magnitude changes to detect when the device stops moving, then schedules
     * a re-focus. Events are ignored until the camera is bound and the startup lock is released.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || !::camera.isInitialized || isStartupFocusLocked) return

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // Each update keeps 90% of the previous accumulated value, so isolated small changes die
        // away quickly.
        val filterFactor = 0.9f

        lastAcceleration = currentAcceleration
        // This is the vector magnitude, around 9.8 at rest. Shaking that lifts it from 9.8 to 12.0
        // gives a delta of 2.2, and acceleration of about 2.2 exceeds the default 1.5.
        currentAcceleration = sqrt(z * z + (y * y + x * x))
        val delta = currentAcceleration - lastAcceleration
        acceleration = acceleration * filterFactor + delta
        val currentTime = System.currentTimeMillis()

        // On the transition to moving, any pending focus is cancelled, so the camera does not
        // focus on a blurred scene.
        if (acceleration > motionThreshold) {
            if (!isDeviceMoving) {
                isDeviceMoving = true
                mainHandler.removeCallbacks(smartFocusRunnable)
            }
        } else {
            // On the transition back to still, a focus is posted after the settle delay, but only
            // if the last one is old enough. With the default 600 ms, a focus 400 ms ago blocks it
            // and one 700 ms ago allows it.
            if (isDeviceMoving) {
                isDeviceMoving = false

                val timeSinceLastFocus = currentTime - lastFocusTime
                if (timeSinceLastFocus > smartFocusMinIntervalMs) {
                    mainHandler.postDelayed(smartFocusRunnable, smartFocusSettleDelayMs)
                }
            }
        }
    }

    /**
     * Accuracy changes are not used.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Runs a one-shot autofocus on the center of the viewfinder box. It returns without focusing
     * when getBoxRect gives null, and errors are only logged.
     */
    private fun triggerSmartFocus() {
        try {
            val rectangle = viewfinderView.getBoxRect() ?: return

            val meteringPointFactory = cameraPreviewView.meteringPointFactory
            val centerForFocus = meteringPointFactory.createPoint(
                rectangle.centerX(),
                rectangle.centerY()
            )

            // Flag 1 requests auto focus only
            val meteringAction = FocusMeteringAction.Builder(centerForFocus, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(smartFocusAutoCancelMs, TimeUnit.MILLISECONDS)
                .build()
            camera.cameraControl.startFocusAndMetering(meteringAction)
        } catch (e: Exception) {
            Log.e(TAG, "Smart focus failed", e)
        }
    }

    /**
     * Per-frame analysis that detects codes, keeps those overlapping the viewfinder box, gathers
     * them over the stabilization window and reports them once. Its fields are updated in the
     * main-thread success listener.
     */
    inner class BarcodeAnalyzer(
        private val onBarcodesDetected: (List<Barcode>) -> Unit,
    ) : ImageAnalysis.Analyzer {
        /**
         * Time of the last report in which more than one distinct code was aggregated. It starts
         * at 0, so the aim delay is off at first.
         */
        private var lastTimeSawMultipleCodes = 0L
        /**
         * Start of the current aim delay. It is reset to 0 once multiple codes have not been seen
         * for multiCodeLockMemoryMs.
         */
        private var delayActivationTime = 0L
        /**
         * The first in-box detection sets this time, 0 means no window is running, and it goes
         * back to 0 after a report.
         */
        private var stabilizationStartTime = 0L
        /**
         * Keyed by raw value, so the same code seen across many frames appears once, holding its
         * latest detection.
         */
        private val aggregatedBarcodes = mutableMapOf<String, Barcode>()
        private var isScanCompleted = false // Guard to ignore leftover frames after scan success

        /**
         * Runs on cameraExecutor. Frames must be closed so the analysis pipeline can deliver the
         * next one, which is why the early returns close the frame and the normal path closes it
         * in the completion listener.
         */
        @OptIn(ExperimentalGetImage::class)
        override fun analyze(imageProxy: ImageProxy) {
            // If scan already completed and we are finishing the activity, immediately close frame
            if (isScanCompleted) {
                imageProxy.close()
                return
            }

            // A proxy without a media image cannot be analyzed and is released at once.
            val mediaImage = imageProxy.image
            if (mediaImage == null) {
                imageProxy.close()
                return
            }

            // Build the ML Kit input image from the camera frame
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees
            val inputImage = InputImage.fromMediaImage(mediaImage, rotationDegrees)

            // Create the barcode scanner and run detection
            val scannerOptions = BarcodeScannerOptions.Builder().build()
            val scanner = BarcodeScanning.getClient(scannerOptions)
            val mainThread = TaskExecutors.MAIN_THREAD
            // One of three tasks results: an already-failed task with code 14 if the scanner is
            // closed, a failed task with code 3 if either side is under 32 pixels (for example a
            // 16x720 image), or detection scheduled after the model loads.
            val resultTask = scanner.process(inputImage)

            // Runs on the main thread. It maps detected boxes from image space into preview-view
            // space, keeps in-box codes and decides whether to report.
            resultTask.addOnSuccessListener(mainThread) { barcodes ->
                val boxRect = viewfinderView.getBoxRect() ?: return@addOnSuccessListener

                // Map image coordinates onto the preview view (center-crop scaling)
                val matrix = Matrix()
                val frameWidth = imageProxy.width
                val frameHeight = imageProxy.height
                val frameRotation = imageProxy.imageInfo.rotationDegrees
                val viewWidth = cameraPreviewView.width
                val viewHeight = cameraPreviewView.height
                // A 90 or 270 degree rotation swaps the sides, so a 1280x720 frame is treated as
                // 720x1280.
                val (rotatedWidth, rotatedHeight) = if (frameRotation != 90 && frameRotation != 270) {
                    Pair(frameWidth, frameHeight)
                } else {
                    Pair(frameHeight, frameWidth)
                }
                // This is center-crop scaling. For a 1080x2340 view and 720x1280 frame, scale =
                // max(1.5, 1.828) = 1.828, and the x offset is (1080 - 1316.25) / 2, about -118,
                // with y offset 0.
                val scale = max(viewWidth.toFloat() / rotatedWidth.toFloat(), viewHeight.toFloat() / rotatedHeight.toFloat())
                matrix.postScale(scale, scale)
                matrix.postTranslate(
                    (viewWidth.toFloat() - rotatedWidth.toFloat() * scale) / 2f,
                    (viewHeight.toFloat() - rotatedHeight.toFloat() * scale) / 2f
                )
                val centerX = boxRect.centerX()
                val centerY = boxRect.centerY()

                // Only codes that overlap the viewfinder box count
                val inBox = barcodes.filter { barcode ->
                    val box = barcode.boundingBox
                    if (box != null) {
                        val mapped = RectF(box)
                        matrix.mapRect(mapped)
                        RectF.intersects(boxRect, mapped)
                    } else {
                        false
                    }
                }

                // The first in-box hit with a raw value starts the window. A frame without one
                // neither starts nor stops it, and codes with a null raw value are never aggregated.
                val now = System.currentTimeMillis()
                if (inBox.any { it.rawValue != null }) {
                    if (stabilizationStartTime == 0L) {
                        stabilizationStartTime = now
                    }
                    for (barcode in inBox) {
                        if (barcode.rawValue != null) {
                            aggregatedBarcodes[barcode.rawValue!!] = barcode
                        }
                    }
                }

                // Report once the stabilization window has elapsed
                if (stabilizationStartTime != 0L && now - stabilizationStartTime >= scanStabilizationWindowMs) {
                    val candidates = aggregatedBarcodes.values.toList()
                    // Once several codes have been aggregated, reporting waits until
                    // multiCodeAimDelayMs after the delay started. If multiples appeared at
                    // t=1000, frames before t=2500 return early. Without multiples for 2000 ms,
                    // the delay resets.
                    if (!allowMultiple) {
                        // Single Scan Mode: give the user time to aim when several codes are visible
                        if (candidates.size > 1) {
                            lastTimeSawMultipleCodes = now
                            if (delayActivationTime == 0L) {
                                delayActivationTime = now
                            }
                        }
                        if (now - lastTimeSawMultipleCodes < multiCodeLockMemoryMs) {
                            if (now - delayActivationTime < multiCodeAimDelayMs) {
                                return@addOnSuccessListener
                            }
                        } else {
                            delayActivationTime = 0L
                        }
                    }
                    // Set before the callback, so frames queued after this are closed in analyze
                    // without being processed.
                    isScanCompleted = true // Lock state
                    // Closest code to the viewfinder center first
                    val sortedCandidates = candidates.sortedBy {
                        val mapped = RectF(it.boundingBox)
                        matrix.mapRect(mapped)
                        val dx = mapped.centerX() - centerX
                        val dy = mapped.centerY() - centerY
                        dy * dy + dx * dx
                    }
                    onBarcodesDetected(sortedCandidates)
                    // The window and aggregate are cleared after reporting, so this analyzer
                    // starts empty if it sees more frames.
                    aggregatedBarcodes.clear()
                    stabilizationStartTime = 0L
                }
            }
            // A failure is only logged. The frame is still closed by the completion entry below,
            // and the next frame is analyzed normally.
            resultTask.addOnFailureListener(mainThread) { exception ->
                Log.e("MLKit", "Barcode scanning failed", exception)
            }
            // IMPORTANT: Guaranteed to close the frame regardless of ML Kit success/fail/delay
            resultTask.addOnCompleteListener(mainThread) {
                imageProxy.close()
            }
        }
    }
}
