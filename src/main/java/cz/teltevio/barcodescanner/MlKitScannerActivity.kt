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
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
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

import androidx.appcompat.widget.SwitchCompat
import androidx.camera.view.PreviewView
import androidx.lifecycle.LiveData

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.mlkit.vision.barcode.internal.zzh

import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.util.ThemeApplicator
import cz.teltevio.barcodescanner.widget.ViewfinderView

import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.sqrt

import unnamed.BackgroundExecutor
import unnamed.Barcode
import unnamed.BarcodeDetectorDelegate
import unnamed.BarcodeScannerFactory
import unnamed.BarcodeScannerOptions
import unnamed.CallbackWrapper
import unnamed.Camera
import unnamed.CameraInitTask
import unnamed.CameraRepositoryRegistry
import unnamed.CameraSelector
import unnamed.CameraSelectorBuilder
import unnamed.CameraXRuntime
import unnamed.CompatActivity
import unnamed.CompatHelper
import unnamed.CompleteListenerEntry
import unnamed.DataObserver
import unnamed.DetectCallable
import unnamed.DeviceIdCompat
import unnamed.DirectExecutor
import unnamed.ErrorHelper
import unnamed.EventLoggerFactory
import unnamed.EventName
import unnamed.FocusMeteringAction
import unnamed.FocusMeteringActionBuilder
import unnamed.FunctionAdapter
import unnamed.FutureCallbackRunnable
import unnamed.FutureChain
import unnamed.FutureUtils
import unnamed.ImageAnalysis
import unnamed.ImageAnalysisBuilder
import unnamed.ImageAnalysisConfig
import unnamed.ImageAnalyzer
import unnamed.ImageConstructionEvent
import unnamed.ImageFormatType
import unnamed.ImageInfoRecord
import unnamed.ImageInfoRecordBuilder
import unnamed.ImageOutputConfig
import unnamed.ImageProxy
import unnamed.InputImage
import unnamed.InputSourceType
import unnamed.LibraryVersion
import unnamed.ListenableFuture
import unnamed.LogEvent
import unnamed.LogEventTask
import unnamed.LoggerCache
import unnamed.LoggerRegistry
import unnamed.LoggingOptionsBuilder
import unnamed.MeteringPoint
import unnamed.MlKitContext
import unnamed.MlKitEventLogger
import unnamed.MlKitException
import unnamed.ModuleCheck
import unnamed.ObserverWrapper
import unnamed.OptionsBundle
import unnamed.Preconditions
import unnamed.Preview
import unnamed.PreviewBuilder
import unnamed.PreviewConfig
import unnamed.ProcessCameraProvider
import unnamed.ProviderSetupTask
import unnamed.ResolutionSelectorBuilder
import unnamed.ResolutionStrategy
import unnamed.ResultContinuation
import unnamed.ResultMapper
import unnamed.ResultSupplier
import unnamed.StateCallback
import unnamed.SuccessTaskListener
import unnamed.TaskExecutors
import unnamed.TaskImpl
import unnamed.VibrationCompat
import unnamed.ViewInsetsHelper
import unnamed.VisionEventBuilder
import unnamed.VisionPreconditions
import unnamed.WindowCompat
import unnamed.ZoomState

/**
 * Activity involving camera scanning using ML Kit.
 */
class MlKitScannerActivity : CompatActivity(), SensorEventListener {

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
     * Passed as the focus action's auto-cancel duration. The checkArgument calls require it to be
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
     * While true, onSensorChanged ignores all events. Only the delayed startup post in
     * bindCameraPreview clears it, and onResume sets it again.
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
    private lateinit var cameraProviderFuture: ListenableFuture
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
        ViewInsetsHelper.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            // 519 selects the system bar and display cutout insets
            val navInsets = insets.impl.getInsets(519)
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
            val isDarkMode = AppTheme::class.java.getMethod("isDarkMode", Context::class.java).invoke(null, this) as Boolean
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
     * clears it.
     */
    override fun onResume() {
        super.onResume()
        orientationEventListener?.enable()

        isStartupFocusLocked = true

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
            val zoomState = camera.cameraInfo.zoomState.d() as ZoomState?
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
        return CompatHelper.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        CompatHelper.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    /**
     * Gets the process-wide camera provider asynchronously. Initialization is built at most once
     * per provider state, and completion is delivered on the main executor, where
     * bindCameraPreview runs.
     */
    private fun startCamera() {
        // Obtain the process-wide camera provider, initializing CameraX on first use
        val providerState = ProcessCameraProvider.instance.impl
        // The lock makes concurrent callers share a single initFuture instead of starting CameraX
        // twice.
        val initFuture = synchronized(providerState.lock) {
            // On API 34 and above the repository is keyed by the context's device id, and below
            // that by 0.
            val deviceId = if (Build.VERSION.SDK_INT >= 34) DeviceIdCompat.getDeviceId(this) else 0
            val repositories = CameraRepositoryRegistry.repositories
            val repository = synchronized(repositories) {
                // The repository for this key is created on first use and reused afterwards.
                var existing = repositories[deviceId]
                if (existing == null) {
                    existing = androidx.camera.lifecycle.a()
                    repositories[deviceId] = existing
                }
                existing as androidx.camera.lifecycle.a
            }
            providerState.cameraRepository = repository
            var future = providerState.initFuture
            // Only the first caller builds the chain. Later callers reuse the stored future.
            if (future == null) {
                val cameraX = CameraXRuntime(this, null)
                // Initialization is chained after any pending shutdown future, so it starts only
                // once a previous shutdown has finished.
                val shutdownChain = FutureChain.from(providerState.shutdownFuture)
                val initChain = FutureUtils.transform(
                    shutdownChain,
                    CallbackWrapper(CameraInitTask(cameraX, 5.toByte()), 11.toByte()),
                    DirectExecutor.getInstance()
                )
                val providerChain = FutureUtils.transform(
                    initChain,
                    FunctionAdapter(
                        CallbackWrapper(ProviderSetupTask(providerState, cameraX, this, 1.toByte()), 12.toByte()),
                        23.toByte()
                    ),
                    DirectExecutor.getInstance()
                )
                // The chain is stored before its completion listener is attached, so a callback
                // that completes immediately sees the stored future.
                providerState.initFuture = providerChain
                providerChain.addListener(
                    FutureCallbackRunnable(providerChain, StateCallback(providerState, 2.toByte()), 0.toByte()),
                    DirectExecutor.getInstance()
                )
                // Cancelling the future handed back here does not cancel the shared initialization
                // chain.
                future = FutureUtils.nonCancellationPropagating(providerChain)
            }
            future
        }

        val providerFuture = FutureUtils.transform(
            initFuture,
            FunctionAdapter(ResultMapper(ResultSupplier(7.toByte()), 14.toByte()), 23.toByte()),
            DirectExecutor.getInstance()
        )
        cameraProviderFuture = providerFuture
        // Runs on the main executor because bindCameraPreview touches views. The future is already
        // complete when this listener fires.
        providerFuture.addListener({
            cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
            bindCameraPreview(cameraProvider)
        }, CompatHelper.getMainExecutor(this))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindCameraPreview(cameraProvider: ProcessCameraProvider) {
        val previewBuilder = PreviewBuilder()
        val previewConfig = PreviewConfig(OptionsBundle.from(previewBuilder.mutableConfig))
        ImageOutputConfig.validateConfig(previewConfig)
        val preview = Preview(previewConfig)
        preview.surfaceProviderExecutor = Preview.DEFAULT_SURFACE_PROVIDER_EXECUTOR

        // Back-facing lens
        val selectorBuilder = CameraSelectorBuilder()
        selectorBuilder.requireLensFacing(1)
        val cameraSelector = CameraSelector(selectorBuilder.cameraFilters)

        preview.setSurfaceProvider(cameraPreviewView.surfaceProvider)

        val resolutionSelectorBuilder = ResolutionSelectorBuilder()
        // Analysis frames are requested around 1280x720 rather than at full sensor resolution.
        val resolutionStrategy = ResolutionStrategy(Size(1280, 720), 2)
        resolutionSelectorBuilder.resolutionStrategy = resolutionStrategy
        val resolutionSelector = resolutionSelectorBuilder.build()

        // Keep only the latest frame (backpressure strategy 0)
        val analysisBuilder = ImageAnalysisBuilder()
        analysisBuilder.mutableConfig.insertOption(ImageOutputConfig.OPTION_RESOLUTION_SELECTOR, resolutionSelector)
        analysisBuilder.mutableConfig.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, 0)
        val analysisConfig = ImageAnalysisConfig(OptionsBundle.from(analysisBuilder.mutableConfig))
        ImageOutputConfig.validateConfig(analysisConfig)
        val imageAnalysis = ImageAnalysis(analysisConfig)

        // Invoked from the analyzer's main-thread success listener with codes sorted
        // nearest-first. It writes the result, vibrates and finishes.
        val analyzer = BarcodeAnalyzer { barcodes ->
            val intent = Intent()
            if (allowMultiple) {
                // Entries keep the sorted order, so index 0 in both arrays is the code nearest the
                // viewfinder center.
                val values = barcodes.map { it.source.rawValue }.toTypedArray()
                val formats = barcodes.map {
                    val format = it.source.format
                    // Any format above 4096, or equal to 0, is reported as -1. For example, 0
                    // becomes -1 and 256 stays 256.
                    if (format > 4096 || format == 0) -1 else format
                }.toIntArray()
                intent.putExtra(EXTRA_SCAN_MULTI_DATA, values)
                intent.putExtra(EXTRA_SCAN_MULTI_FORMATS, formats)
            } else {
                // In single mode only the nearest code is returned.
                val barcode = barcodes.first()
                intent.putExtra(EXTRA_SCAN_RESULT_DATA, barcode.source.rawValue)
                val format = barcode.source.format
                intent.putExtra(EXTRA_SCAN_RESULT_FORMAT, if (format > 4096 || format == 0) -1 else format)
            }
            triggerVibration()
            setResult(RESULT_OK, intent)
            finish()
        }
        // Installs the analyzer to run on cameraExecutor. notifyActive is called only when no
        // analyzer was subscribed before.
        synchronized(imageAnalysis.analysisLock) {
            val runner = imageAnalysis.analyzerRunner
            if (runner != null) {
                val wrappedAnalyzer = CallbackWrapper(analyzer, 7.toByte())
                synchronized(runner.analyzerLock) {
                    runner.analyzer = wrappedAnalyzer
                    runner.userExecutor = cameraExecutor
                }
            }
            if (imageAnalysis.subscribedAnalyzer == null) {
                imageAnalysis.notifyActive()
            }
            imageAnalysis.subscribedAnalyzerExecutor = cameraExecutor
            imageAnalysis.subscribedAnalyzer = analyzer
        }

        try {
            // Unbinding everything first means a second call does not leave an earlier binding
            // attached.
            cameraProvider.impl.unbindAll()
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
            cameraPreviewView.previewStreamState.e(this) { state ->
                if (state == PreviewView.c.STREAMING) {
                    // Detach every observer this activity registered on the stream state
                    val streamState = cameraPreviewView.previewStreamState
                    LiveData.a("removeObservers")
                    val iterator = streamState.b_2.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next() as Map.Entry<*, *>
                        if ((entry.value as ObserverWrapper).isAttachedTo(this)) {
                            @Suppress("UNCHECKED_CAST")
                            streamState.i(entry.key as DataObserver<PreviewView.c>)
                        }
                    }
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
            val rememberZoomFactor = switchRememberZoom.isChecked
            if (rememberZoomFactor) {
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
                    val zoomState = camera.cameraInfo.zoomState.d() as ZoomState?
                    val currentZoomRatio = zoomState?.zoomRatio ?: 1f
                    val delta = detector.scaleFactor
                    camera.cameraControl.setZoomRatio(delta * currentZoomRatio)
                    updateZoomText(delta * currentZoomRatio)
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
                        val tapPoint = meteringPointFactory.convertPoint(event.x, event.y)
                        val focusPoint = MeteringPoint()
                        focusPoint.x = tapPoint.x
                        focusPoint.y = tapPoint.y
                        focusPoint.surfaceAspectRatio = meteringPointFactory.surfaceAspectRatio
                        // Flag 1 requests auto focus only
                        val actionBuilder = FocusMeteringActionBuilder(focusPoint, 1)
                        Preconditions.checkArgument("autoCancelDuration must be at least 1", smartFocusAutoCancelMs >= 1L)
                        actionBuilder.autoCancelDurationMs = smartFocusAutoCancelMs
                        val meteringAction = FocusMeteringAction(actionBuilder)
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
            if (Build.VERSION.SDK_INT >= 31) {
                val vibratorManager = getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator.vibrate(VibrationCompat.createScanEffect())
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
            val centerForFocus = meteringPointFactory.convertPoint(
                rectangle.centerX(),
                rectangle.centerY()
            )
            val focusPoint = MeteringPoint()
            focusPoint.x = centerForFocus.x
            focusPoint.y = centerForFocus.y
            focusPoint.surfaceAspectRatio = meteringPointFactory.surfaceAspectRatio

            // Flag 1 requests auto focus only
            val actionBuilder = FocusMeteringActionBuilder(focusPoint, 1)
            Preconditions.checkArgument("autoCancelDuration must be at least 1", smartFocusAutoCancelMs >= 1L)
            actionBuilder.autoCancelDurationMs = smartFocusAutoCancelMs
            val meteringAction = FocusMeteringAction(actionBuilder)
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
    ) : ImageAnalyzer {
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
            val constructionStart = SystemClock.elapsedRealtime()
            // Rotation is validated before any conversion, alongside the JPEG or YUV_420_888
            // format check.
            InputImage.checkRotation(rotationDegrees)
            VisionPreconditions.checkArgument(
                "Only JPEG and YUV_420_888 are supported now",
                mediaImage.format == ImageFormat.JPEG || mediaImage.format == ImageFormat.YUV_420_888
            )
            val planes = mediaImage.planes
            val imageSize: Int
            val inputImage: InputImage
            // A JPEG frame is decoded to a bitmap and rotated by rotationDegrees, so the input
            // image is upright. Its logged size is the raw buffer length.
            if (mediaImage.format == ImageFormat.JPEG) {
                imageSize = mediaImage.planes[0].buffer.limit()
                VisionPreconditions.checkArgument("Only JPEG is supported now", mediaImage.format == ImageFormat.JPEG)
                val jpegPlanes = mediaImage.planes
                if (jpegPlanes == null || jpegPlanes.size != 1) {
                    ErrorHelper.fail("Unexpected image format, JPEG should have exactly 1 image plane")
                    return
                }
                val buffer = jpegPlanes[0].buffer
                buffer.rewind()
                val remaining = buffer.remaining()
                val bytes = ByteArray(remaining)
                buffer.get(bytes)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining)
                val width = bitmap.width
                val height = bitmap.height
                val rotatedBitmap = if (rotationDegrees == 0) {
                    Bitmap.createBitmap(bitmap, 0, 0, width, height)
                } else {
                    val rotationMatrix = Matrix()
                    rotationMatrix.postRotate(rotationDegrees.toFloat())
                    Bitmap.createBitmap(bitmap, 0, 0, width, height, rotationMatrix, true)
                }
                inputImage = InputImage(rotatedBitmap)
            } else {
                // The YUV planes are rewound so reading starts at offset 0. The logged size is
                // estimated as the first plane times 3/2, so 921600 bytes gives 1382400.
                for (plane in planes) {
                    if (plane.buffer != null) {
                        plane.buffer.rewind()
                    }
                }
                inputImage = InputImage(mediaImage, mediaImage.width, mediaImage.height, rotationDegrees)
                imageSize = mediaImage.planes[0].buffer.limit() * 3 / 2
            }

            // Record how the input image was constructed
            val imageFormat = mediaImage.format
            val imageHeight = mediaImage.height
            val imageWidth = mediaImage.width
            // The logger comes from a lazily created registry cache keyed by the logging options.
            // The nested lock is on the same class monitor, which the JVM allows to re-enter.
            val logger = synchronized(LoggerRegistry::class.java) {
                val optionsBuilder = LoggingOptionsBuilder()
                optionsBuilder.libraryName = "vision-common"
                optionsBuilder.loggingEnabled = true
                // setFields gains bit 1 after the logging flag is set and bit 2 after the firelog
                // flag is set.
                val setFields = (optionsBuilder.setFields.toInt() or 1).toByte()
                optionsBuilder.firelogEnabled = true
                optionsBuilder.setFields = (setFields.toInt() or 2).toByte()
                val loggingOptions = optionsBuilder.build()
                synchronized(LoggerRegistry::class.java) {
                    var cache = LoggerRegistry.cache
                    if (cache == null) {
                        cache = LoggerCache(0.toByte())
                        LoggerRegistry.cache = cache
                    }
                    cache.get(loggingOptions) as MlKitEventLogger
                }
            }
            // Construction time is measured from just before the rotation check to here, in
            // elapsed-realtime milliseconds.
            val constructionTimeMs = SystemClock.elapsedRealtime() - constructionStart
            val event = ImageConstructionEvent(
                imageFormat, 5, imageSize, imageHeight, imageWidth, constructionTimeMs, rotationDegrees
            )
            val eventName = EventName.INPUT_IMAGE_CONSTRUCTION
            val versionTask = logger.versionTask
            val now = SystemClock.elapsedRealtime()
            val lastLogTimes = logger.lastLogTimes
            // The same event is logged at most once every 30 seconds
            if (lastLogTimes[eventName] == null || now - (lastLogTimes[eventName] as Long) > 30000L) {
                // The timestamp is recorded before the event is built, so the 30-second throttle
                // holds even if building or sending fails later.
                lastLogTimes[eventName] = now
                val infoBuilder = ImageInfoRecordBuilder()
                // -1 maps to BITMAP, and any format code not listed maps to UNKNOWN_FORMAT.
                infoBuilder.imageFormat = when (event.imageFormat) {
                    -1 -> ImageFormatType.BITMAP
                    35 -> ImageFormatType.YUV_420_888
                    842094169 -> ImageFormatType.YV12
                    16 -> ImageFormatType.NV16
                    17 -> ImageFormatType.NV21
                    else -> ImageFormatType.UNKNOWN_FORMAT
                }
                infoBuilder.inputSource = when (event.inputSource) {
                    1 -> InputSourceType.BITMAP
                    2 -> InputSourceType.BYTEARRAY
                    3 -> InputSourceType.BYTEBUFFER
                    4 -> InputSourceType.FILEPATH
                    else -> InputSourceType.ANDROID_MEDIA_IMAGE
                }
                // Masking clears the sign bit, so a negative value becomes non-negative. For
                // example, -1 becomes 2147483647.
                infoBuilder.byteSize = event.imageSize and 0x7fffffff
                infoBuilder.imageHeight = event.imageHeight and 0x7fffffff
                infoBuilder.imageWidth = event.imageWidth and 0x7fffffff
                infoBuilder.durationMs = event.durationMs and 0x7fffffffffffffffL
                infoBuilder.rotation = event.rotation and 0x7fffffff
                val eventBuilder = VisionEventBuilder()
                eventBuilder.imageInfo = ImageInfoRecord(infoBuilder)
                val logEvent = LogEvent(eventBuilder)
                // Uses the asynchronously loaded version if that task already succeeded, otherwise
                // the version lookup by library name.
                val version = if (versionTask.isSuccessful) {
                    versionTask.result as String
                } else {
                    LibraryVersion.instance.getVersion(logger.libraryName)
                }
                // The log event is sent on a background executor, so the frame thread does not
                // wait on it.
                BackgroundExecutor.INSTANCE.execute(LogEventTask(logger, logEvent, eventName, version))
            }

            // Create the barcode scanner and run detection
            val scannerOptions = BarcodeScannerOptions()
            val scannerFactory = MlKitContext.getInstance().get(BarcodeScannerFactory::class.java) as BarcodeScannerFactory
            val detectorDelegate = scannerFactory.delegateCache.get(scannerOptions) as BarcodeDetectorDelegate
            val executor = scannerFactory.executorSelector.executorProvider.get() as Executor
            val eventLogger = EventLoggerFactory.forLibrary(
                if (ModuleCheck.isBundled()) "barcode-scanning" else "play-services-mlkit-barcode-scanning"
            )
            val scanner = zzh(scannerOptions, detectorDelegate, executor, eventLogger)
            // One of three tasks results: an already-failed task with code 14 if the scanner is
            // closed, a failed task with code 3 if either side is under 32 pixels (for example a
            // 16x720 image), or detection scheduled after the model loads.
            val detectTask: TaskImpl<*> = synchronized(scanner) {
                if (scanner.c.get()) {
                    val closedError = MlKitException("This detector is already closed!", 14)
                    val failedTask = TaskImpl<Any?>()
                    failedTask.setException(closedError)
                    failedTask
                } else if (inputImage.width >= 32 && inputImage.height >= 32) {
                    scanner.k.callAfterLoad(scanner.H, DetectCallable(scanner, inputImage), scanner.v.token)
                } else {
                    val sizeError = MlKitException("InputImage width and height should be at least 32!", 3)
                    val failedTask = TaskImpl<Any?>()
                    failedTask.setException(sizeError)
                    failedTask
                }
            }
            // The continuation maps the detection result on the main thread into resultTask.
            // flushIfComplete delivers it at once if detection has already finished.
            val resultMapper = ResultContinuation(scanner, inputImage.width, inputImage.height)
            val mainThread = TaskExecutors.MAIN_THREAD
            val resultTask = TaskImpl<List<Barcode>>()
            detectTask.listenerQueue.add(SuccessTaskListener(mainThread, resultMapper, resultTask))
            detectTask.flushIfComplete()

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

                // The first in-box hit starts the window. A frame with no in-box codes neither
                // starts nor stops it, and codes with a null raw value are never aggregated.
                val now = System.currentTimeMillis()
                if (inBox.isNotEmpty()) {
                    if (stabilizationStartTime == 0L) {
                        stabilizationStartTime = now
                    }
                    for (barcode in inBox) {
                        if (barcode.source.rawValue != null) {
                            aggregatedBarcodes[barcode.source.rawValue!!] = barcode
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
            resultTask.listenerQueue.add(CompleteListenerEntry(mainThread) {
                imageProxy.close()
            })
            // If the result task finished before its listeners were added, this delivers them now.
            resultTask.flushIfComplete()
        }
    }
}
