package cz.teltevio.app

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.forEach
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.preference.PreferenceManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import cz.teltevio.app.databinding.ToolbarBinding
import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.settings.KeyMapping
import cz.teltevio.app.settings.KeyMappingActivity
import cz.teltevio.app.util.ThemeApplicator
import cz.teltevio.barcodescanner.model.BarcodeType
import cz.teltevio.barcodescanner.model.GoogleScanner
import cz.teltevio.barcodescanner.model.KeyboardWedgeScanner
import cz.teltevio.barcodescanner.model.OnScanListener
import cz.teltevio.barcodescanner.model.ScanResult
import cz.teltevio.barcodescanner.model.ScannerConfig
import cz.teltevio.barcodescanner.model.ScannerInterface
import cz.teltevio.barcodescanner.model.ScannerManager
import cz.teltevio.barcodescanner.model.UsesScanner
import kotlinx.coroutines.Job
import java.io.File
import java.io.FileOutputStream

/**
 * Base of every screen: the toolbar, insets, runtime theme, message sheets, blocking jobs, and the
 * barcode scanner (the device scanner that [ScannerManager] picks, the keyboard wedge and the key
 * mapping from the settings). Scans reach [handleScanResult] on the main thread.
 */
abstract class BaseActivity : AppCompatActivity(), OnScanListener, UsesScanner {

    /** Whether the scanner is enabled when the screen starts. */
    open val autoEnableScanner: Boolean = false

    /** Whether [ThemeApplicator] themes the content view; screens that theme themselves say no. */
    open fun getShouldApplyContentTheme(): Boolean = true

    val isDarkMode: Boolean
        get() = AppTheme.isDarkMode(this)

    private var toolbarBinding: ToolbarBinding? = null
    private val pendingActions = mutableListOf<() -> Unit>()
    private var isReady = false

    private var scanner: ScannerInterface? = null
    private val wedgeScanner = KeyboardWedgeScanner()
    private var scannerInitialized = false
    private var allowMultipleScans = false
    private var scannerEnabled = false
    private var suspendedForDialog = false

    // Registered before the activity is started, as the result API requires. The camera scanner
    // turns the result into a scan that comes back through onScan.
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        (scanner as? GoogleScanner)?.handleActivityResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerEnabled = autoEnableScanner
        scanner = ScannerManager.getScanner(this)
        wedgeScanner.setOnScanListener(this)
        wedgeScanner.init(this, createScannerConfig())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        applyRuntimeTheme()
        applyToolbarTheme()
    }

    // The colours and sizes may have changed in the settings while this screen was behind.
    override fun onRestart() {
        super.onRestart()
        applyRuntimeTheme()
        applyToolbarTheme()
    }

    override fun onResume() {
        super.onResume()
        // The scanner is shared by all screens, so the screen in front takes it over, as the
        // settings now choose it.
        scanner = ScannerManager.getScanner(this)
        initScanner(allowMultipleScans)
    }

    override fun onPostResume() {
        super.onPostResume()
        isReady = true
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
    }

    override fun onPause() {
        isReady = false
        if (scannerInitialized) scanner?.release(isChangingConfigurations)
        scannerInitialized = false
        super.onPause()
    }

    override fun onDestroy() {
        wedgeScanner.release(isChangingConfigurations)
        super.onDestroy()
    }

    // ---------------------------------------------------------------- toolbar, insets, theme

    /**
     * Binds the toolbar of the layout as the action bar. Called again on every form render, so
     * only the title and the navigation change then. A root screen of a flow (the form) keeps the
     * logo and gets an Up arrow that closes the flow; a screen with a back button shows only the
     * arrow.
     */
    fun setupToolbar(title: String, showBackButton: Boolean = false, isRoot: Boolean = false) {
        val binding = toolbarBinding ?: ToolbarBinding.bind(findViewById(R.id.toolbar)).also {
            toolbarBinding = it
            setSupportActionBar(it.toolbar)
            it.toolbarScanButton.setOnClickListener { startScan() }
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackButton || isRoot)
        binding.toolbarLogoIcon.visibility = if (showBackButton && !isRoot) View.GONE else View.VISIBLE
        binding.toolbarTitleText.text = title
    }

    /**
     * Draws behind the system bars and gives their insets back as padding: the top to the app bar,
     * the sides and the bottom (or the keyboard, whichever is taller) to the content, on top of its
     * own padding, and as margin to the FAB.
     */
    fun setupEdgeToEdge(root: View, appBar: AppBarLayout, content: View, fab: View? = null) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val contentLeft = content.paddingLeft
        val contentRight = content.paddingRight
        val contentBottom = content.paddingBottom
        val fabBottom = (fab?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val bottom = maxOf(bars.bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            appBar.updatePadding(left = bars.left, top = bars.top, right = bars.right)
            content.updatePadding(left = contentLeft + bars.left, right = contentRight + bars.right, bottom = contentBottom + bottom)
            fab?.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = fabBottom + bottom }
            insets
        }
    }

    /** Re-applies the AppTheme colours to the window and, unless the screen opts out, its content. */
    fun applyRuntimeTheme() {
        window.decorView.setBackgroundColor(AppTheme.Colors.windowBackground(isDarkMode))
        if (getShouldApplyContentTheme()) {
            findViewById<ViewGroup>(android.R.id.content)?.let { ThemeApplicator.applyTheme(it, isDarkMode) }
        }
    }

    fun applyToolbarTheme() {
        val binding = toolbarBinding ?: return
        val content = AppTheme.Colors.toolbarContent(isDarkMode)
        binding.toolbar.setBackgroundColor(AppTheme.Colors.toolbarBackground(isDarkMode))
        (binding.toolbar.parent as? AppBarLayout)?.setBackgroundColor(AppTheme.Colors.toolbarBackground(isDarkMode))
        binding.toolbarTitleText.setTextColor(content)
        binding.toolbarLogoIcon.imageTintList = ColorStateList.valueOf(content)
        binding.toolbarScanButton.imageTintList = ColorStateList.valueOf(content)
        binding.toolbar.navigationIcon?.setTint(content)
        binding.toolbar.overflowIcon?.setTint(content)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.base_menu, menu)
        // Icons of the screen's own items (inflated before this) take the toolbar's content colour.
        menu.forEach { it.icon?.setTint(AppTheme.Colors.toolbarContent(isDarkMode)) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_scan_button -> startScan()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    // ---------------------------------------------------------------- actions and jobs

    /** Runs the action now if the screen is resumed, otherwise once it is. */
    fun runOrDelayAction(action: () -> Unit) {
        if (isReady) action() else pendingActions.add(action)
    }

    /**
     * A blocking job blocks the screen's input (onBlockInput) until it completes, however it ends.
     * A job that does not block is left to run on its own.
     */
    fun manageCancellableJob(job: Job, shouldBlock: Boolean = true) {
        if (!shouldBlock) return
        onBlockInput(true)
        job.invokeOnCompletion { runOnUiThread { onBlockInput(false) } }
    }

    open fun onBlockInput(block: Boolean) {}

    // ---------------------------------------------------------------- message sheet

    /**
     * Shows the message sheet with a screenshot of the screen and the support e-mail from the
     * settings, so that the user can share a report.
     */
    fun showMessage(type: UserMessageBottomSheet.MessageType, message: String, detail: String? = null, title: String? = null) {
        val email = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_support_email", null)
        UserMessageBottomSheet.newInstance(type, message, detail, title, captureScreenshot(), email)
            .show(supportFragmentManager, MESSAGE_TAG)
        supportFragmentManager.executePendingTransactions()
    }

    fun dismissExistingMessages() {
        supportFragmentManager.fragments.filterIsInstance<UserMessageBottomSheet>().forEach { it.dismissAllowingStateLoss() }
    }

    fun isMessageShown(): Boolean =
        supportFragmentManager.fragments.any { it is UserMessageBottomSheet && !it.isRemoving }

    open fun onMessageDialogDismissed() {}

    private fun captureScreenshot(): Uri? {
        val root = window.decorView
        if (root.width == 0 || root.height == 0) return null
        // Laid out first, so that a form rendered just before the message is in the picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(root.left, root.top, root.right, root.bottom)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(cacheDir, "screenshots/screenshot.png")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    }

    // ---------------------------------------------------------------- scanner

    private fun createScannerConfig() =
        ScannerConfig(getString(R.string.app_name), "$packageName.SCAN", BarcodeType.entries, allowMultipleScans)

    /** (Re)initialises the device scanner for this screen. */
    fun initScanner(allowMultiple: Boolean = false) {
        allowMultipleScans = allowMultiple
        val current = scanner ?: return
        if (scannerInitialized) current.release(true)
        current.setOnScanListener(this)
        current.setLauncher(cameraLauncher)
        current.init(this, createScannerConfig())
        scannerInitialized = true
        applyScannerState()
    }

    fun setScannerEnabled(enabled: Boolean) {
        scannerEnabled = enabled
        applyScannerState()
    }

    fun startScan() {
        scanner?.startScan()
    }

    /** Pauses the scanner while a message sheet is shown; safe to call more than once. */
    fun suspendScannerForDialog() {
        suspendedForDialog = true
        applyScannerState()
    }

    fun restoreScannerFromDialog() {
        if (!suspendedForDialog) return
        suspendedForDialog = false
        applyScannerState()
    }

    private fun applyScannerState() {
        val on = scannerEnabled && !suspendedForDialog
        listOfNotNull(scanner.takeIf { scannerInitialized }, wedgeScanner).forEach { if (on) it.enable() else it.disable() }
    }

    override fun onScan(result: ScanResult) {
        runOnUiThread { handleScanResult(result) }
    }

    override fun onError(error: Exception) {
        Log.e(TAG, "Scanner error", error)
    }

    open fun handleScanResult(result: ScanResult) {}

    /**
     * A key mapped in the settings acts first: SCAN starts a scan, ENTER and ESC stand in for those
     * keys. Other keys also go to the keyboard wedge, which takes the terminator of a scan.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (readKeyMappings()[event.keyCode]) {
            KeyMapping.ACTION_SCAN -> {
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) startScan()
                return true
            }
            KeyMapping.ACTION_ENTER -> return super.dispatchKeyEvent(remap(event, KeyEvent.KEYCODE_ENTER))
            // Left unhandled, Escape falls back to Back, as the system's key map does for a real Escape key.
            KeyMapping.ACTION_ESC -> return super.dispatchKeyEvent(remap(event, KeyEvent.KEYCODE_ESCAPE)) ||
                super.dispatchKeyEvent(remap(event, KeyEvent.KEYCODE_BACK))
        }
        if (wedgeScanner.onKeyEvent(event)) return true
        return super.dispatchKeyEvent(event)
    }

    private fun remap(event: KeyEvent, keyCode: Int) =
        KeyEvent(event.downTime, event.eventTime, event.action, keyCode, event.repeatCount, event.metaState)

    private fun readKeyMappings(): Map<Int, String> {
        val json = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(KeyMappingActivity.PREF_KEY_MAPPINGS_JSON, null) ?: return emptyMap()
        val type = TypeToken.getParameterized(Map::class.java, Integer::class.java, String::class.java).type
        return try {
            Gson().fromJson<Map<Int, String>>(json, type) ?: emptyMap()
        } catch (e: JsonParseException) {
            emptyMap()
        }
    }

    companion object {
        private const val TAG = "BaseActivity"
        private const val MESSAGE_TAG = "UserMessageBottomSheet"
    }
}
