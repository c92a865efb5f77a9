/*
 * Runs a form screen whose layout and behaviour come from a server: it takes a session token, base
 * URL and connection profile from the intent or from saved state, asks DynamicFormService for the
 * first form, and renders the returned XML with FormParser and ViewGenerator inside a scroll view.
 * Control callbacks, hotkeys, scanned codes and closing the form all follow one pattern: collect
 * every tagged field value, send it with the current cid and focused control id, and pass the
 * FormResult to handleResult. handleResult then renders the next form, finishes the activity or
 * shows an error. A touch-blocking loading overlay doubles as the busy flag, so control actions,
 * hotkeys and scans are dropped while it is visible. The cid, last XML, credentials, profile,
 * scanner flag and per-control UI state are saved so a recreated screen re-renders without a new
 * request.
 */
package cz.teltevio.app

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.form.BrowseControl
import cz.teltevio.app.form.Control
import cz.teltevio.app.form.DynamicFormService
import cz.teltevio.app.form.Form
import cz.teltevio.app.form.FormActionListener
import cz.teltevio.app.form.FormParser
import cz.teltevio.app.form.ListBox
import cz.teltevio.app.form.StatefulControl
import cz.teltevio.app.form.ViewGenerator
import cz.teltevio.barcodescanner.model.ScanResult
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.PrintWriter
import java.io.StringWriter
import javax.inject.Inject

/**
 * Acts as the FormActionListener for every generated control and as the listener for the message
 * bottom sheet's retry, cancel and logout buttons.
 */
@AndroidEntryPoint
class DynamicFormActivity : Hilt_DynamicFormActivity(), FormActionListener, UserMessageBottomSheet.ActionListener {

    /**
     * Used for the initial runFunction call, every executeEvent round trip and the logout request.
     */
    @Inject
    lateinit var dynamicFormService: DynamicFormService

    /**
     * Holds the generated form view. It is also the root walked when collecting values, saving
     * control state and choosing focus.
     */
    private lateinit var contentLayout: FrameLayout
    /**
     * While this overlay is VISIBLE, handleAction, handleScanResult and dispatchKeyEvent treat a
     * request as in flight and ignore new input.
     */
    private lateinit var loadingView: FrameLayout
    private lateinit var errorView: LinearLayout
    private lateinit var errorTextView: TextView
    private lateinit var mainScrollView: NestedScrollView

    /**
     * Kept only until the first renderForm restores control state from it, then cleared so later
     * renders do not reapply the old state.
     */
    private var loadedSavedInstanceState: Bundle? = null

    /**
     * Starts at 0 and is sent with every event. It is replaced whenever a result brings a form
     * together with a non-null cid.
     */
    private var currentCid = 0
    /**
     * Each request method stores a closure that repeats itself with the same arguments.
     * onRetryAction runs it when the user asks to retry.
     */
    private var retryAction: (() -> Unit)? = null
    /**
     * Saved with the instance state so a recreated activity can render the same form without
     * asking the server again.
     */
    private var lastFormXml: String? = null
    private var sessionToken: String? = null
    private var baseUrl: String? = null
    private var connectionProfile: ConnectionProfile? = null

    private var shouldApplyContentTheme = false
    /**
     * Defaults to true until a Form root supplies its own triggerCodeScanned. It is reported
     * through autoEnableScanner and survives recreation.
     */
    private var formTriggerCodeScanned = true

    override val autoEnableScanner: Boolean get() = formTriggerCodeScanned

    override fun getShouldApplyContentTheme(): Boolean = shouldApplyContentTheme

    /**
     * Builds the view tree in code. The loading overlay and error panel are added to rootLayout
     * after the scroll view, so they are drawn above the form. Then either restores saved state or
     * reads the intent extras and starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_form)

        setupToolbar("Načítám...", isRoot = true)

        // Back presses send a form_closed event through handleFormClosed rather than closing the
        // activity directly, so the server decides whether the screen ends.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleFormClosed()
            }
        })

        val rootLayout = findViewById<ViewGroup>(R.id.content_dynamic_form)

        mainScrollView = NestedScrollView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            isFillViewport = true
            isVerticalFadingEdgeEnabled = true
            // Converts 30 dp to pixels for the current screen density.
            fadingEdgeLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()
            isVerticalScrollBarEnabled = true
        }

        // Starts as WRAP_CONTENT. renderForm switches it to MATCH_PARENT once a form is shown.
        contentLayout = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        mainScrollView.addView(contentLayout)

        loadingView = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.parseColor("#33000000")) // Semi-transparent overlay
            visibility = View.GONE
            // Being clickable and full-size, the overlay takes every touch meant for the form
            // below while it is shown.
            isClickable = true // Block touches
            isFocusable = true
        }

        errorView = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            setBackgroundColor(AppTheme.Colors.windowBackground(isDarkMode))
            visibility = View.GONE
            // Padding is given in raw pixels, not dp.
            setPadding(64, 64, 64, 64)

            errorTextView = TextView(context).apply {
                textSize = 16f
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor(AppTheme.Colors.COLOR_ERROR_HEX))
                setPadding(0, 0, 0, 32)
            }
            addView(errorTextView)

            val exitBtn = MaterialButton(context).apply {
                text = "Zpět (Zavřít formulář)"
                // Closes the activity at once without sending form_closed to the server.
                setOnClickListener { finish() }
            }
            addView(exitBtn)
        }

        rootLayout.addView(mainScrollView)
        rootLayout.addView(loadingView)
        rootLayout.addView(errorView)

        setupEdgeToEdge(findViewById(R.id.main), findViewById<AppBarLayout>(R.id.app_bar_layout), rootLayout)

        // A non-null bundle means the activity is being recreated, so its stored values take the
        // place of the intent extras.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            sessionToken = intent.getStringExtra("EXTRA_SESSION_TOKEN")
            baseUrl = intent.getStringExtra("EXTRA_BASE_URL")
            // From API 33 the typed getParcelableExtra overload is used. Older releases fall back
            // to the deprecated untyped call.
            connectionProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("EXTRA_PROFILE", ConnectionProfile::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("EXTRA_PROFILE")
            }
            checkForTestProfile(connectionProfile)

            // All three values are needed for any server call. If one is missing, the error panel
            // is shown instead of loading.
            if (sessionToken != null && baseUrl != null && connectionProfile != null) {
                runOrDelayAction { loadInitialData() }
            } else {
                showErrorState("Chyba inicializace: Chybí vstupní data.")
            }
        }
    }

    /**
     * onKeyDown, onKeyShortcut and onKeyUp only swallow keys that map to a hotkey, so the default
     * handling never sees them. The hotkey event itself is sent from dispatchKeyEvent.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val hotkeyName = event?.let { getHotkeyName(it) }
        if (hotkeyName != null) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        if (getHotkeyName(event) != null) return true
        return super.onKeyShortcut(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && getHotkeyName(event) != null) return true
        return super.onKeyUp(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val hotkeyName = getHotkeyName(event)
        if (hotkeyName != null) {
            // Only the first ACTION_DOWN fires, so holding a key sends one hotkey. While a request
            // is loading or a message is shown, the key is still consumed but nothing is sent.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (loadingView.visibility != View.VISIBLE && !isMessageShown()) {
                    triggerHotkeyEvent(hotkeyName)
                }
            }
            return true // Consume the event. It never reaches Views or Framework!
        }
        return super.dispatchKeyEvent(event)
    }

    private fun getFunctionId(): Int {
        // Fall back to the default function when the profile has none
        val functionId = connectionProfile?.functionId ?: 23161
        // A functionId of 0 counts as missing. For example, a profile with functionId 0 and no
        // profile at all give the same default.
        return if (functionId == 0) 23161 else functionId
    }

    /**
     * Checks the hardware scan code first, so a key whose scan code is in the first table is named
     * from it whatever its keyCode. Otherwise the keyCode table applies, where several media,
     * volume and system keys act as F1–F12 aliases. Digits count only with Ctrl held. For example,
     * KEYCODE_VOLUME_UP with an unlisted scan code gives "F12", KEYCODE_5 with Ctrl gives
     * "CTRL+5", and KEYCODE_5 alone gives null, so it types normally. Any non-null result, volume
     * keys included, is consumed in dispatchKeyEvent.
     */
    private fun getHotkeyName(event: KeyEvent): String? {
        val keyCode = event.keyCode
        val scanCode = event.scanCode

        return when (scanCode) {
            59 -> "F1"
            60 -> "F2"
            61 -> "F3"
            62 -> "F4"
            63 -> "F5"
            64 -> "F6"
            65 -> "F7"
            66 -> "F8"
            67 -> "F9"
            68 -> "F10"
            87 -> "F11"
            88 -> "F12"
            183 -> "F13"
            184 -> "F14"
            else -> null
        } ?: when (keyCode) {
            KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_EXPLORER, KeyEvent.KEYCODE_HELP -> "F1"
            KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_SOFT_RIGHT, KeyEvent.KEYCODE_CALENDAR -> "F2"
            KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_SEARCH -> "F3"
            KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_CONTACTS, KeyEvent.KEYCODE_MUSIC -> "F4"
            KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_REFRESH -> "F5"
            KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_BOOKMARK -> "F6"
            KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "F7"
            KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> "F8"
            KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_MEDIA_NEXT -> "F9"
            KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_MENU -> "F10"
            KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_VOLUME_DOWN -> "F11"
            KeyEvent.KEYCODE_F12, KeyEvent.KEYCODE_VOLUME_UP -> "F12"
            326 -> "F13"
            327 -> "F14"

            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_NUMPAD_0 -> {
                // Ctrl is accepted either from isCtrlPressed or from the META_CTRL_ON bit of the
                // meta state.
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+0"
                else null
            }
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_1 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+1"
                else null
            }
            KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_2 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+2"
                else null
            }
            KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_3 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+3"
                else null
            }
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_NUMPAD_4 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+4"
                else null
            }
            KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_NUMPAD_5 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+5"
                else null
            }
            KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_6 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+6"
                else null
            }
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_7 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+7"
                else null
            }
            KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_NUMPAD_8 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+8"
                else null
            }
            KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_NUMPAD_9 -> {
                if (event.isCtrlPressed || (event.metaState and KeyEvent.META_CTRL_ON) != 0) "CTRL+9"
                else null
            }

            else -> null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dynamic_form, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // "ALL" is sent the same way as a pressed hotkey name, through the same hotkey_pressed
            // event.
            R.id.action_hotkey_all -> {
                triggerHotkeyEvent("ALL")
                true
            }
            R.id.action_logout -> {
                logout()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sends hotkey_pressed with an empty object id. If the focused view sits inside a
     * BrowseControl, its selected values are added as row_value, but only when they are non-empty.
     */
    private fun triggerHotkeyEvent(hotkeyName: String) {
        val params = linkedMapOf("hotkey" to hotkeyName)
        val activeElement = currentFocus
        if (activeElement != null) {
            val browseControl = findBrowseControl(activeElement)
            if (browseControl != null) {
                val selectedValues = browseControl.getSelectedValues()
                if (selectedValues.isNotEmpty()) params["row_value"] = selectedValues
            }
        }
        handleAction("hotkey_pressed", "", params)
    }

    /**
     * Walks up the parent chain from the view. The walk ends with null once a parent is not a
     * View, such as the window root.
     */
    private fun findBrowseControl(view: View?): BrowseControl? {
        var current: View? = view
        while (current != null) {
            if (current is BrowseControl) return current
            current = current.parent as? View
        }
        return null
    }

    /**
     * Reads the same keys that onSaveInstanceState writes. If a form XML was stored, it is
     * re-rendered locally. If not, the first load is requested again.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        loadedSavedInstanceState = savedInstanceState

        currentCid = savedInstanceState.getInt(KEY_CID)
        lastFormXml = savedInstanceState.getString(KEY_XML)

        // Načtení tokenu a URL
        sessionToken = savedInstanceState.getString(KEY_TOKEN)
        baseUrl = savedInstanceState.getString(KEY_URL)

        // Defaults to true when the key is absent, the same as a fresh activity.
        formTriggerCodeScanned = savedInstanceState.getBoolean(KEY_SCANNER_ENABLED, true)

        connectionProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState.getParcelable(KEY_PROFILE, ConnectionProfile::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelable(KEY_PROFILE)
        }
        checkForTestProfile(connectionProfile)

        if (lastFormXml != null) {
            renderForm(lastFormXml!!)
        } else {
            runOrDelayAction { loadInitialData() }
        }
    }

    /**
     * A null profile or profile name returns without touching the theme. The name "test" matches
     * in any letter case and switches to a red seed colour before the runtime and toolbar themes
     * are applied again.
     */
    private fun checkForTestProfile(profile: ConnectionProfile?) {
        val profileName = profile?.profile ?: return
        if (profileName.equals("test", ignoreCase = true)) {
            AppTheme.setSeedColor("#F44336")
            applyRuntimeTheme()
            applyToolbarTheme()
        } else {
            // Another profile takes the colour from the settings again, not the red of a test session before it
            AppTheme.init(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the profile check every time the screen returns to the foreground.
        checkForTestProfile(connectionProfile)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CID, currentCid)
        outState.putString(KEY_XML, lastFormXml)

        // Uložení tokenu a URL
        outState.putString(KEY_TOKEN, sessionToken)
        outState.putString(KEY_URL, baseUrl)
        outState.putParcelable(KEY_PROFILE, connectionProfile)
        outState.putBoolean(KEY_SCANNER_ENABLED, formTriggerCodeScanned)

        // Control state goes into its own bundle, keyed by each control's String tag. renderForm
        // later reads it back under KEY_UI_STATE.
        val uiStateBundle = Bundle()
        saveStatefulControls(contentLayout, uiStateBundle)
        outState.putBundle(KEY_UI_STATE, uiStateBundle)
    }

    /**
     * Walks depth-first. A StatefulControl without a String tag is skipped, and if two controls
     * share a tag, the one visited later overwrites the earlier entry. A StatefulControl that is
     * also a ViewGroup still has its children visited.
     */
    private fun saveStatefulControls(view: View, outBundle: Bundle) {
        if (view is StatefulControl) {
            val controlId = view.tag as? String
            if (controlId != null) outBundle.putBundle(controlId, view.saveState())
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) saveStatefulControls(view.getChildAt(i), outBundle)
        }
    }

    /**
     * Only controls with a bundle stored under their tag are restored. It has to run after
     * ViewGenerator has built the views, which is why renderForm calls it.
     */
    private fun restoreStatefulControls(view: View, inState: Bundle) {
        if (view is StatefulControl) {
            val controlId = view.tag as? String
            if (controlId != null) {
                val controlState = inState.getBundle(controlId)
                if (controlState != null) view.restoreState(controlState)
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) restoreStatefulControls(view.getChildAt(i), inState)
        }
    }

    /**
     * Parses the XML into a control tree, applies the Form's title and scanner flag, and replaces
     * whatever was shown before with a newly generated view. A null root or any exception from
     * parsing or generating shows the error panel; for an exception, its stack trace becomes the
     * detail.
     */
    private fun renderForm(xml: String) {
        try {
            val parser = FormParser()
            val rootControl = parser.parse(xml)

            if (rootControl != null) {
                if (rootControl is Form) {
                    rootControl.title?.let { setupToolbar(it, isRoot = true) }
                    formTriggerCodeScanned = rootControl.triggerCodeScanned
                    setScannerEnabled(formTriggerCodeScanned)
                }

                contentLayout.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Fill-viewport together with MATCH_PARENT lets a short form stretch to the full
                // height of the scroll view.
                mainScrollView.isFillViewport = true

                contentLayout.removeAllViews()
                val generator = ViewGenerator(this, this, isDarkMode)
                val formView = generator.generate(rootControl)
                contentLayout.addView(formView)

                // Saved control state is applied only to the first render after recreation.
                // Clearing the bundle stops later server forms from receiving stale values.
                loadedSavedInstanceState?.getBundle(KEY_UI_STATE)?.let { uiState ->
                    restoreStatefulControls(contentLayout, uiState)
                    loadedSavedInstanceState = null
                }

                // Posted so focus is chosen after the new views are attached and laid out.
                contentLayout.post { applyFocus(rootControl) }
            } else {
                showErrorState("Chyba: Prázdný formulář.")
            }
        } catch (e: Exception) {
            showErrorState("Chyba parsování:\n${e.message}", e)
        }
    }

    /**
     * Hiding the overlay does not touch the error panel, so an error shown during the request
     * stays visible. Showing it hides the panel, and the form stays visible under the overlay
     * either way.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            loadingView.visibility = View.VISIBLE
            errorView.visibility = View.GONE
            contentLayout.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.GONE
            contentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Swaps the form for the full-screen error panel. The bottom sheet gets the stack trace as
     * detail when an exception is given, otherwise the message again, and is skipped if a message
     * is already open.
     */
    private fun showErrorState(message: String, exception: Exception? = null) {
        errorTextView.text = message
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        contentLayout.visibility = View.GONE

        val detail = if (exception != null) {
            val sw = StringWriter()
            exception.printStackTrace(PrintWriter(sw))
            sw.toString()
        } else message

        if (!isMessageShown()) {
            showMessage(UserMessageBottomSheet.MessageType.ERROR, message, detail)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        handleFormClosed()
        return true
    }

    override fun onCancel() {
        handleFormClosed()
    }

    override fun onRetryAction() {
        // Waits 150 ms before repeating the last request. If no request has stored a retryAction
        // yet, nothing happens.
        contentLayout.postDelayed({ retryAction?.invoke() }, 150)
    }

    override fun onMessageDialogDismissed() {
        super.onMessageDialogDismissed()
        // Dismissing a message while the error panel is up ends the screen, because no form is
        // left to return to.
        if (errorView.visibility == View.VISIBLE) finish()
    }

    override fun onLogoutAction() {
        logout()
    }

    /** Sends LogOff for the session before the screen closes. */
    private fun logout() {
        // Token and URL are read before the coroutine starts. If either is missing, the activity
        // just finishes without the server call.
        val token = sessionToken
        val url = baseUrl
        lifecycleScope.launch {
            if (token != null && url != null) dynamicFormService.logout(url, token)
            finish()
        }
    }

    /**
     * Each control callback maps to one event type with the control id as object id, or "" when
     * there is none. The new value is not sent directly, because handleAction collects every field
     * from the views.
     */
    override fun onControlAction(control: Control, actionId: String?) = handleAction("button_clicked", actionId ?: "")

    override fun onInputChanged(control: Control, value: String) = handleAction("input_changed", control.id ?: "")

    override fun onBrowseAction(
        control: Control,
        eventType: String,
        eventParams: Map<String, String>
    ) {
        // A form_closed event from a browse control gets an empty object id, like
        // handleFormClosed.
        handleAction(eventType, if (eventType != "form_closed") control.id ?: "" else "", eventParams)
    }

    /**
     * For tab changes, the tab index goes in the object id slot instead of a control id.
     */
    override fun onTabSelected(control: Control, tabIndex: Int) = handleAction("tab_changed", tabIndex.toString())

    override fun onCheckBoxChanged(control: Control, isChecked: Boolean) = handleAction("checkbox_changed", control.id ?: "")

    override fun onListBoxChanged(control: Control, value: String) = handleAction("listbox_changed", control.id ?: "")

    override fun onRichBoxChanged(control: Control, value: String) = handleAction("rb_changed", control.id ?: "")

    override fun onRichBoxPinChanged(control: Control) = handleAction("rb_pin_changed", control.id ?: "")

    override fun onBlockInput(blocked: Boolean) {
    }

    /**
     * Sends code_scanned with the scanned data and the symbology's enum name. The focused id stays
     * null when no tagged view has focus, while handleAction sends "" in that case. A failure
     * shows a message and leaves the current form in place.
     */
    override fun handleScanResult(result: ScanResult) {
        if (loadingView.visibility == View.VISIBLE) return

        // Get focused element
        val activeElementId = (currentFocus?.tag as? String)
        val symbologyName = result.symbology.name

        // Storing the scan itself lets a retry send the same code again.
        retryAction = { handleScanResult(result) }

        val values = collectFormValues(contentLayout)
        val profile = connectionProfile ?: return
        val token = sessionToken ?: return
        val url = baseUrl ?: return

        showLoading(true)
        manageCancellableJob(lifecycleScope.launch(Dispatchers.Main) {
            try {
                val formResult = dynamicFormService.executeEvent(
                    getFunctionId(),
                    currentCid,
                    "code_scanned",
                    "",
                    values,
                    profile,
                    token,
                    url,
                    codeValue = result.data,
                    codeType = symbologyName,
                    focusedObjectId = activeElementId
                )
                handleResult(formResult)
            } catch (e: Exception) {
                showLoading(false)
                showMessage(UserMessageBottomSheet.MessageType.ERROR, "Chyba", e.message)
            }
        }, shouldBlock = false)
    }

    /**
     * Events arriving while loading or while a message is shown are dropped. If profile, token or
     * URL is missing, it returns silently after retryAction has already been set.
     */
    private fun handleAction(eventType: String, objectId: String, eventParams: Map<String, String> = emptyMap()) {
        if (loadingView.visibility == View.VISIBLE) return

        if (isMessageShown()) return

        retryAction = { handleAction(eventType, objectId, eventParams) }
        val values = collectFormValues(contentLayout)
        val profile = connectionProfile ?: return
        val token = sessionToken ?: return
        val url = baseUrl ?: return
        val activeElementId = (currentFocus?.tag as? String) ?: ""

        showLoading(true)
        manageCancellableJob(lifecycleScope.launch(Dispatchers.Main) {
            try {
                val formResult = dynamicFormService.executeEvent(
                    getFunctionId(), currentCid, eventType, objectId, values,
                    profile, token, url,
                    focusedObjectId = activeElementId,
                    eventParams = eventParams
                )
                handleResult(formResult)
            } catch (e: Exception) {
                showLoading(false)
                showMessage(UserMessageBottomSheet.MessageType.ERROR, "Chyba", e.message)
            }
        }, shouldBlock = false)
    }

    /**
     * Unlike handleAction, this does not check the loading overlay. Any exception from the request
     * closes the activity, so the user can always leave.
     */
    private fun handleFormClosed() {
        if (isMessageShown()) return
        retryAction = { handleFormClosed() }

        val values = collectFormValues(contentLayout)
        val profile = connectionProfile ?: return
        val token = sessionToken ?: return
        val url = baseUrl ?: return

        showLoading(true)
        manageCancellableJob(lifecycleScope.launch(Dispatchers.Main) {
            try {
                val formResult = dynamicFormService.executeEvent(
                    getFunctionId(), currentCid, "form_closed", "", values, profile,
                    token, url
                )
                handleResult(formResult, isCloseAction = true)
            } catch (e: Exception) {
                showLoading(false)
                finish()
            }
        }, shouldBlock = false)
    }

    /**
     * The first call always sends cid 0. The installed version name goes with it, or "unknown" if
     * it cannot be read.
     */
    private fun loadInitialData() {
        retryAction = { loadInitialData() }
        val profile = connectionProfile ?: return
        val token = sessionToken ?: return
        val url = baseUrl ?: return
        showLoading(true)
        val appVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "unknown"
        } catch (e: Exception) { "unknown" }

        manageCancellableJob(lifecycleScope.launch(Dispatchers.Main) {
            try {
                val result = dynamicFormService.runFunction(getFunctionId(), 0, profile, token, url, appVersion)
                handleResult(result)
            } catch (e: Exception) {
                showLoading(false)
                showErrorState("Chyba při načítání: ${e.message}", e)
            }
        }, shouldBlock = false)
    }

    /**
     * On success, a new token or base URL replaces the stored one. A cid of 0 is checked before
     * the XML, so it finishes the screen even when a form came back. A server message with both
     * type and text is shown afterwards whatever branch ran. For example, a result with formXml
     * and a null cid re-renders the form and keeps the current cid.
     */
    private fun handleResult(result: DynamicFormService.FormResult, isCloseAction: Boolean = false) {
        showLoading(false)
        if (result.success) {
            result.newSessionToken?.let { sessionToken = it }
            result.newBaseUrl?.let { baseUrl = it }
            when {
                result.cid == 0 -> finish()
                result.formXml != null -> {
                    if (result.cid != null) currentCid = result.cid
                    lastFormXml = result.formXml
                    renderForm(result.formXml)
                }
                else -> showMessage(UserMessageBottomSheet.MessageType.ERROR, "Chyba", "Server nevrátil definici formuláře.")
            }
            if (result.messageType != null && result.errorMessage != null) {
                showMessage(result.messageType, result.errorMessage, result.detailMessage)
            }
        } else {
            if (result.errorType == DynamicFormService.ErrorType.TIMEOUT) {
                // Timeouts open a sheet in retry mode. Its retry button leads through
                // onRetryAction to the stored retryAction.
                UserMessageBottomSheet.newInstance(UserMessageBottomSheet.MessageType.ERROR, result.errorMessage ?: "Vypršel časový limit spojení.", result.detailMessage, title = "Chyba komunikace", isRetryMode = true).show(supportFragmentManager, "TimeoutErrorSheet")
            } else if (result.errorType == DynamicFormService.ErrorType.CRITICAL) {
                UserMessageBottomSheet.newInstance(UserMessageBottomSheet.MessageType.ERROR, result.errorMessage ?: "Kritická chyba aplikace.", result.detailMessage, title = "Kritická chyba", isCriticalMode = true).show(supportFragmentManager, "CriticalErrorSheet")
            } else {
                // A failed close only shows a message and leaves the form open. Other failures
                // show the server's message as a sheet, or the error panel when no message text
                // came back.
                if (isCloseAction) {
                    if (result.errorMessage != null) showMessage(UserMessageBottomSheet.MessageType.ERROR, "Chyba při zavírání", result.errorMessage)
                    else showMessage(UserMessageBottomSheet.MessageType.ERROR, "Chyba", result.detailMessage ?: "Neznámá chyba.")
                } else {
                    if (result.errorMessage != null) {
                        showMessage(result.messageType ?: UserMessageBottomSheet.MessageType.ERROR, result.errorMessage, result.detailMessage)
                    } else {
                        showErrorState(result.detailMessage ?: "Neznámá chyba.")
                    }
                }
            }
        }
    }

    /**
     * Only views with a String tag give values. An EditText gives its text, a CheckBox gives
     * "true" or "false", and a Spinner gives its ListBox item's value. A tagged ViewGroup takes
     * the value of its first direct EditText or CheckBox child and then recurses, with later child
     * entries overwriting equal keys. For example, a LinearLayout tagged "qty" that holds an
     * untagged EditText with text 5 gives {"qty": "5"}.
     */
    private fun collectFormValues(root: View): Map<String, String> {
        val map = mutableMapOf<String, String>()

        val tag = root.tag as? String

        if (tag != null) {
            when (root) {
                is EditText -> {
                    map[tag] = root.text.toString()
                    return map
                }
                is CheckBox -> {
                    map[tag] = root.isChecked.toString()
                    return map
                }
                is Spinner -> {
                    val listBox = root.getTag(R.id.listbox_model_tag) as? ListBox
                    if (listBox != null) {
                        // An out-of-range selection position, such as no selection, gives ""
                        // instead of failing.
                        val selectedObj = listBox.items.getOrNull(root.selectedItemPosition)
                        map[tag] = selectedObj?.value ?: ""
                        return map
                    }
                }
                is ViewGroup -> {
                    for (i in 0 until root.childCount) {
                        val child = root.getChildAt(i)
                        if (child is EditText) {
                            map[tag] = child.text.toString()
                            break
                        } else if (child is CheckBox) {
                            map[tag] = child.isChecked.toString()
                            break
                        }
                    }

                    for (i in 0 until root.childCount) map.putAll(collectFormValues(root.getChildAt(i)))
                    return map
                }
            }
        } else if (root is ViewGroup) {
            for (i in 0 until root.childCount) map.putAll(collectFormValues(root.getChildAt(i)))
        }
        return map
    }

    /**
     * Prefers the control named by the Form's focusedObjectId: first its first focusable direct
     * EditText child, then the view itself if focusable. If that fails, it takes the first
     * focusable EditText in the form, then the first focusable view. With nothing focusable, focus
     * stays as it is.
     */
    private fun applyFocus(rootControl: Control) {
        var target: View? = null
        if (rootControl is Form) {
            val focusId = rootControl.focusedObjectId
            if (!focusId.isNullOrEmpty()) {
                val foundView = contentLayout.findViewWithTag<View>(rootControl.focusedObjectId)
                if (foundView != null) {
                    if (foundView is ViewGroup) {
                        for (i in 0 until foundView.childCount) {
                            val child = foundView.getChildAt(i)
                            if (child is EditText && child.isFocusable) {
                                target = child
                                break
                            }
                        }
                    }
                    if (target == null && foundView.isFocusable) {
                        target = foundView
                    }
                }
            }
        }

        if (target == null) {
            val list = ArrayList<View>()
            contentLayout.addFocusables(list, View.FOCUS_DOWN, View.FOCUSABLES_ALL)
            target = list.find { it is EditText } ?: list.firstOrNull()
        }
        target?.requestFocus()
    }

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState, so both have to use the same
     * names.
     */
    companion object {
        private const val KEY_CID = "KEY_CID"
        private const val KEY_XML = "KEY_XML"

        // Klíče pro token a URL
        private const val KEY_TOKEN = "KEY_TOKEN"
        private const val KEY_URL = "KEY_URL"

        private const val KEY_UI_STATE = "KEY_UI_STATE"

        private const val KEY_PROFILE = "KEY_PROFILE"
        private const val KEY_SCANNER_ENABLED = "KEY_SCANNER_ENABLED"
    }
}
