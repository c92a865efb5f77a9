/*
 * Drives the login screen: choosing a saved connection, fetching the server's app URL and its
 * profile and language lists, then logging in and opening the form screen. Choosing a connection
 * resets all loaded state. A connection without a domain loads its lists at once; one with a
 * domain waits for credentials, so the load also acts as verification. loadServerData and
 * performLogin run their network calls on the IO dispatcher and write results back on the main
 * thread. isDataLoaded decides whether the login button loads lists or logs in, and Enter,
 * dropdown picks and barcode scans all go through checkStateAndSubmit.
 */
package cz.teltevio.app

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.teltevio.app.connections.ConnectionManager
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.app.util.ThemeApplicator
import cz.teltevio.barcodescanner.model.ScanResult
import cz.teltevio.webservices.credentials.CredentialsRepository
import cz.teltevio.webservices.helios.data.HeliosDataRepository
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.preference.PreferenceManager

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    private lateinit var tilConnection: TextInputLayout
    private lateinit var actvConnection: AutoCompleteTextView
    lateinit var tvServerUrl: TextView

    lateinit var tilUsername: TextInputLayout
    private lateinit var tietUsername: TextInputEditText
    lateinit var tilPassword: TextInputLayout
    private lateinit var tietPassword: TextInputEditText

    lateinit var tilProfile: TextInputLayout
    lateinit var actvProfile: AutoCompleteTextView

    lateinit var tilLanguage: TextInputLayout
    lateinit var actvLanguage: AutoCompleteTextView

    lateinit var buttonLogin: Button
    
    @Inject lateinit var heliosRepository: HeliosDataRepository
    @Inject lateinit var heliosLoginRepository: HeliosLoginRepository
    @Inject lateinit var credentialsRepository: CredentialsRepository
    @Inject lateinit var connectionManager: ConnectionManager
    @Inject lateinit var gson: com.google.gson.Gson

    /**
     * Set only by onConnectionSelected, by the restore in onCreate and by the updated copy after a
     * login; null until then, and every submit path returns early while it is null.
     */
    var selectedProfile: ConnectionProfile? = null
    /**
     * True once the profile and language lists are loaded for selectedProfile. It is cleared on
     * every connection change and after a login starts the form screen, and handleLoginButtonClick
     * branches on it.
     */
    var isDataLoaded: Boolean = false
    /**
     * Mirrors the block flag passed to onBlockInput; while it is true, scans, loads and login
     * clicks return without doing anything.
     */
    private var isLoginInProgress: Boolean = false
    /**
     * Set by a load started with autoLogin and consumed once in onBlockInput; selecting a
     * connection or tapping the URL clears it, so a stale request cannot log in later.
     */
    private var shouldAutoLoginAfterDataLoad = false
    
    /**
     * App server URL returned by getActiveServer; login prefers it over profile.url and falls back
     * to profile.url when it is null.
     */
    private var currentAppServerUrl: String? = null
    /**
     * Kept as ArrayList so the lists can go into the Bundle in onSaveInstanceState and refill the
     * dropdowns after recreation without a reload.
     */
    private var loadedProfiles: ArrayList<String>? = null
    private var loadedLanguages: ArrayList<String>? = null

    // Global reference to the last focused input for barcode fallback
    private var lastFocusedEditText: EditText? = null

    /**
     * Kept so the next setupPasswordHint call can remove it first; otherwise each connection
     * change would add another watcher that sets a stale hint.
     */
    private var passwordTextWatcher: TextWatcher? = null

    override val autoEnableScanner: Boolean = true

    companion object {
        /**
         * Stores the connection name, not an index, so a renamed or deleted connection makes
         * loadAndSelectConnection fall back to the first one.
         */
        private const val PREF_LAST_CONNECTION = "pref_last_connection_name"
        
        // Saved State Keys
        private const val KEY_SELECTED_PROFILE_NAME = "selected_profile_name"
        /**
         * The loaded flag and both lists are saved together, because a flag restored without its
         * lists would show the login button with empty dropdowns.
         */
        private const val KEY_IS_DATA_LOADED = "is_data_loaded"
        private const val KEY_APP_SERVER_URL = "app_server_url"
        private const val KEY_PROFILES_LIST = "profiles_list"
        private const val KEY_LANGUAGES_LIST = "languages_list"
    }

    /**
     * Views must be bound before the listeners and the state restore, since they touch lateinit
     * views that would throw if not yet assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupToolbar(getString(R.string.app_name))
        setupEdgeToEdge(
            findViewById<View>(R.id.main),
            findViewById<AppBarLayout>(R.id.app_bar_layout),
            findViewById<View>(R.id.content_scroll_view)
        )

        // The version name gets a "v" prefix, and any failure reading package info hides the label
        // rather than showing a wrong value.
        val tvVersion = findViewById<TextView>(R.id.tv_app_version)
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            tvVersion.text = "v${pInfo.versionName}"
        } catch (e: Exception) {
            tvVersion.visibility = View.GONE
        }

        bindViews()
        setupListeners()

        // The profile is looked up again by name among the current connections; if it no longer
        // exists, selectedProfile stays null.
        if (savedInstanceState != null) {
            val savedProfileName = savedInstanceState.getString(KEY_SELECTED_PROFILE_NAME)
            if (savedProfileName != null) {
                selectedProfile = connectionManager.getConnections().find { it.name == savedProfileName }
            }
            isDataLoaded = savedInstanceState.getBoolean(KEY_IS_DATA_LOADED, false)
            currentAppServerUrl = savedInstanceState.getString(KEY_APP_SERVER_URL)
            loadedProfiles = savedInstanceState.getStringArrayList(KEY_PROFILES_LIST)
            loadedLanguages = savedInstanceState.getStringArrayList(KEY_LANGUAGES_LIST)
            // The NTLM credentials live only in memory: after process death a domain profile verifies again.
            if (!selectedProfile?.domain.isNullOrEmpty() && credentialsRepository.getCredentials() == null) isDataLoaded = false

            // Only the adapters are rebuilt here; onResume then keeps this state when the
            // remembered connection equals the restored one and data is loaded.
            loadedProfiles?.let { actvProfile.setAdapter(ThemeApplicator.createThemedAdapter(this, it)) }
            loadedLanguages?.let { actvLanguage.setAdapter(ThemeApplicator.createThemedAdapter(this, it)) }
            
            if (currentAppServerUrl != null) {
                tvServerUrl.text = String.format(getString(R.string.login_url_format), currentAppServerUrl)
            }
        }
    }

    /**
     * Each id must exist in activity_main; every field assigned here is lateinit and is read by
     * the listeners and the load callbacks.
     */
    private fun bindViews() {
        tilConnection = findViewById(R.id.til_connection)
        actvConnection = findViewById(R.id.actv_connection)
        tvServerUrl = findViewById(R.id.tv_server_url)
        
        tilUsername = findViewById(R.id.til_username)
        tietUsername = findViewById(R.id.tiet_username)
        tilPassword = findViewById(R.id.til_password)
        tietPassword = findViewById(R.id.tiet_password)
        
        tilProfile = findViewById(R.id.til_profile)
        actvProfile = findViewById(R.id.actv_profile)
        
        tilLanguage = findViewById(R.id.til_language)
        actvLanguage = findViewById(R.id.actv_language)
        
        buttonLogin = findViewById(R.id.button_login)
    }

    /**
     * Runs on every resume, so connections edited in settings show up when the user comes back;
     * runOrDelayAction decides when the block runs.
     */
    override fun onResume() {
        super.onResume()
        runOrDelayAction {
            loadAndSelectConnection()
        }
    }

    /**
     * Only the profile name is saved, and onCreate looks it up again; password and username live
     * in the views and in ConnectionManager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedProfile?.let { outState.putString(KEY_SELECTED_PROFILE_NAME, it.name) }
        outState.putBoolean(KEY_IS_DATA_LOADED, isDataLoaded)
        outState.putString(KEY_APP_SERVER_URL, currentAppServerUrl)
        outState.putStringArrayList(KEY_PROFILES_LIST, loadedProfiles)
        outState.putStringArrayList(KEY_LANGUAGES_LIST, loadedLanguages)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // The tapped adapter item is the connection name, matched with find, so two connections
        // with the same name always resolve to the first.
        actvConnection.setOnItemClickListener { parent, _, position, _ ->
            (actvConnection.adapter as? ArrayAdapter<*>)?.getItem(position)?.let { selectedName ->
                connectionManager.getConnections().find { it.name == selectedName }?.let { profile ->
                    onConnectionSelected(profile)
                }
            }
        }

        // forceSubmit is false here, so picking a profile or language never logs in; at most it
        // hides the keyboard and focuses the button.
        actvProfile.setOnItemClickListener { _, _, _, _ -> checkStateAndSubmit(forceSubmit = false) }
        actvLanguage.setOnItemClickListener { _, _, _, _ -> checkStateAndSubmit(forceSubmit = false) }

        // Consuming only an in-bounds ACTION_UP and calling performClick makes one click per tap.
        // Other events return false, so the button keeps its own pressed-state handling; the
        // consumed ACTION_UP reaches it as a cancel, which ends the press. An ACTION_UP outside
        // the bounds is left to the button and does not click.
        buttonLogin.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.x >= 0 && event.x <= view.width && event.y >= 0 && event.y <= view.height) {
                    view.performClick()
                    // The copy gets ACTION_CANCEL so the button leaves its pressed state without
                    // clicking again, and it is recycled after use.
                    MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }.also { view.onTouchEvent(it) }.recycle()
                    true
                } else false
            } else false
        }

        // Reached from the performClick in the touch listener above, as well as from keyboard or
        // accessibility clicks.
        buttonLogin.setOnClickListener { handleLoginButtonClick() }

        // Tapping the URL reloads the lists with the current credentials and never logs in,
        // because it clears the pending auto-login and passes autoLogin false.
        tvServerUrl.setOnClickListener {
            val profile = selectedProfile ?: return@setOnClickListener
            val (username, password) = getEffectiveCredentials(profile)
            shouldAutoLoginAfterDataLoad = false
            loadServerData(profile, username, password, autoLogin = false)
        }

        // For IME actions the event is null and actionId decides; a hardware Enter reports an
        // event, and only its ACTION_DOWN counts, so one key press submits once.
        tietPassword.setOnEditorActionListener { _, actionId, event ->
            val isEnterDown = event?.action == KeyEvent.ACTION_DOWN && event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || isEnterDown) {
                checkStateAndSubmit(forceSubmit = true)
                true
            } else false
        }

        // Track last focused input for barcode fallback
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && (v is EditText)) {
                lastFocusedEditText = v
            }
        }
        tietUsername.onFocusChangeListener = focusListener
        tietPassword.onFocusChangeListener = focusListener
    }

    /**
     * Returns quietly without a profile, username or password. A domain connection that is not yet
     * verified loads on a forced submit or else focuses the button; otherwise a forced submit logs
     * in once both dropdowns have text. Example: a domain profile, credentials typed, Enter
     * pressed: load with autoLogin, the flag is set, onBlockInput(false) calls
     * handleLoginButtonClick, and because isDataLoaded is now true it calls performLogin.
     */
    fun checkStateAndSubmit(forceSubmit: Boolean) {
        val profile = selectedProfile ?: return
        val (username, password) = getEffectiveCredentials(profile)
        if (username.isEmpty() || password.isNullOrEmpty()) return

        // A connection without a domain counts as loaded here even when its load failed;
        // handleLoginButtonClick still checks isDataLoaded itself.
        val needsDataLoad = !profile.domain.isNullOrEmpty() && !isDataLoaded

        if (needsDataLoad) {
            if (forceSubmit) {
                loadServerData(profile, username, password, autoLogin = true)
            } else {
                buttonLogin.requestFocus()
            }
        } else {
            val isProfileEmpty = actvProfile.text.isNullOrEmpty()
            val isLanguageEmpty = actvLanguage.text.isNullOrEmpty()
            
            if (!isProfileEmpty && !isLanguageEmpty) {
                if (forceSubmit) handleLoginButtonClick() 
                else {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(buttonLogin.windowToken, 0)
                    buttonLogin.requestFocus()
                }
            }
        }
    }

    /**
     * The saved password is used only while the field is empty. Example: empty field, savePassword
     * true, stored password present gives the stored one; any typed text always wins.
     */
    private fun getEffectiveCredentials(profile: ConnectionProfile): Pair<String, String> {
        val username = tietUsername.text.toString()
        var password = tietPassword.text.toString()
        
        if (password.isEmpty() && profile.savePassword && !profile.password.isNullOrEmpty()) {
            password = profile.password!!
        }
        return Pair(username, password)
    }

    /**
     * Scans are dropped while input is blocked; the rest runs on the UI thread because it writes
     * to views.
     */
    override fun handleScanResult(result: ScanResult) {
        if (isLoginInProgress) return

        runOnUiThread {
            val rawData = result.data
            // Runs of tabs, CR and LF split the data and empty pieces are dropped. Example:
            // "user\tpass\r\n" gives ["user", "pass"], which fills both fields. One piece, or
            // three or more, falls through to the single-field cases below, which write the
            // unsplit data.
            val parts = rawData.split(Regex("[\t\r\n]+")).filter { it.isNotEmpty() }
            
            // Case 1: username and password in one scan
            if (parts.size == 2) {
                tietUsername.setText(parts[0])
                tietPassword.setText(parts[1])
                checkStateAndSubmit(forceSubmit = true)
                return@runOnUiThread
            }
            
            // Case 2: Fallback to single field
            val target = when {
                tietUsername.hasFocus() -> tietUsername
                tietPassword.hasFocus() -> tietPassword
                // If neither has focus (e.g. on Dropdown), use the last known input
                else -> lastFocusedEditText 
            }

            // A username scan only moves focus, while a password scan is treated as the last step
            // and submits with force.
            when (target) {
                tietUsername -> {
                    tietUsername.setText(result.data)
                    checkStateAndSubmit(forceSubmit = false)
                }
                tietPassword -> {
                    tietPassword.setText(result.data)
                    checkStateAndSubmit(forceSubmit = true)
                }
                else -> {
                    // Final fallback: put in username if it is empty
                    if (tietUsername.text.isNullOrEmpty()) {
                        tietUsername.setText(result.data)
                    } else {
                        // If username is filled but we don't know where to put it, put in password
                        tietPassword.setText(result.data)
                        checkStateAndSubmit(forceSubmit = true)
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared before handleLoginButtonClick, which returns early while
     * isLoginInProgress is true, and the auto-login flag is reset first so it fires only once per
     * load.
     */
    override fun onBlockInput(block: Boolean) {
        setUiEnabled(!block)
        isLoginInProgress = block
        if (!block && shouldAutoLoginAfterDataLoad) {
            shouldAutoLoginAfterDataLoad = false
            handleLoginButtonClick()
        }
    }

    /**
     * Scanner errors only show a short toast with the exception message; no form state changes.
     */
    override fun onError(error: Exception) {
        runOnUiThread {
            Toast.makeText(this, "Chyba skeneru: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The keyboard is hidden even when the click is then ignored because a login is in progress or
     * no connection is selected.
     */
    fun handleLoginButtonClick() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        currentFocus?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }

        if (isLoginInProgress) return
        val profile = selectedProfile ?: return
        
        val username = tietUsername.text.toString()
        var password = tietPassword.text.toString()
        if (password.isEmpty() && profile.savePassword && !profile.password.isNullOrEmpty()) {
             password = profile.password!!
        }

        // With data loaded, the button logs in and needs both dropdowns; the first empty one gets
        // an inline error and stops the login.
        if (isDataLoaded) {
            val profileName = actvProfile.text.toString()
            val languageName = actvLanguage.text.toString()

            if (profileName.isEmpty()) {
                tilProfile.error = getString(R.string.login_error_select_profile)
                return
            }
            if (languageName.isEmpty()) {
                tilLanguage.error = getString(R.string.login_error_select_language)
                return
            }
            
            val urlToUse = currentAppServerUrl ?: profile.url
            performLogin(profile, urlToUse, username, password, profileName, languageName)
        } else {
            // Before loading, both credentials are required after the saved-password substitution;
            // for a connection without a domain, loadServerData then clears them rather than
            // storing them.
            if (username.isEmpty() || password.isEmpty()) {
                showMessage(UserMessageBottomSheet.MessageType.ERROR, getString(R.string.login_failed_title), getString(R.string.login_error_credentials_required))
                return
            }
            loadServerData(profile, username, password, autoLogin = false)
        }
    }

    /**
     * The connection adapter is rebuilt on every call, so names added or removed elsewhere appear
     * in the dropdown.
     */
    private fun loadAndSelectConnection() {
        val connections = connectionManager.getConnections()
        val names = connections.map { it.name }
        actvConnection.setAdapter(ThemeApplicator.createThemedAdapter(this, names))

        // With no connections the whole form is disabled; onConnectionSelected turns it back on
        // once a connection exists.
        if (connections.isEmpty()) {
            tvServerUrl.setText(R.string.login_no_connections)
            setUiEnabled(false)
            return
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val lastName = prefs.getString(PREF_LAST_CONNECTION, null)
        // The remembered name is used when it still matches a connection, otherwise the first
        // connection in the list.
        val profileToSelect = (if (lastName != null) connections.find { it.name == lastName } else null) 
            ?: connections.first()

        // Both branches set the text with filtering off, but only the second one resets state, so
        // returning from the form screen (isDataLoaded is false after login) reloads everything.
        if (selectedProfile == profileToSelect && isDataLoaded) {
            actvConnection.setText(profileToSelect.name, false)
        } else {
            actvConnection.setText(profileToSelect.name, false)
            onConnectionSelected(profileToSelect)
        }
    }

    /**
     * Resets every piece of loaded state before the new connection's data arrives, so lists, URL
     * or a pending auto-login from the previous connection cannot be used with this one.
     */
    private fun onConnectionSelected(profile: ConnectionProfile) {
        selectedProfile = profile
        isDataLoaded = false
        currentAppServerUrl = null
        shouldAutoLoginAfterDataLoad = false

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Written before any load, so the choice is remembered even when its load fails.
        prefs.edit { putString(PREF_LAST_CONNECTION, profile.name) }

        actvProfile.setText(null)
        actvProfile.setAdapter(null)
        actvLanguage.setText(null)
        actvLanguage.setAdapter(null)
        tvServerUrl.setText(R.string.login_url_placeholder)
        loadedProfiles = null
        loadedLanguages = null

        // The username comes from the profile; setupPasswordHint then empties the password field.
        tietUsername.setText(profile.username)
        setupPasswordHint(profile)

        // Domain connections hide the dropdowns until verification loads them; the submit check
        // here only moves focus, since forceSubmit is false.
        if (!profile.domain.isNullOrEmpty()) {
            tilProfile.visibility = View.GONE
            tilLanguage.visibility = View.GONE
            buttonLogin.setText(R.string.login_button_verify)
            tilUsername.isEnabled = true
            tilPassword.isEnabled = true
            // No load runs here to re-enable the form, which a start without connections disabled.
            setUiEnabled(true)
            checkStateAndSubmit(forceSubmit = false)
        } else {
            tilProfile.visibility = View.VISIBLE
            tilLanguage.visibility = View.VISIBLE
            buttonLogin.setText(R.string.login_button_login)
            tilUsername.isEnabled = true
            tilPassword.isEnabled = true
            // Connections without a domain load at once with null credentials, which makes
            // loadServerData clear the stored ones.
            loadServerData(profile, null, null, autoLogin = false)
        }
    }

    /**
     * Removing the old watcher first keeps only one watcher on the field at a time.
     */
    private fun setupPasswordHint(profile: ConnectionProfile) {
        if (passwordTextWatcher != null) tietPassword.removeTextChangedListener(passwordTextWatcher)
        val canShowSavedPassword = profile.savePassword && !profile.password.isNullOrEmpty()

        if (canShowSavedPassword) {
            val savedHint = SpannableString("(uložené heslo)")
            // The italic span covers the whole hint text, from 0 to its length.
            savedHint.setSpan(StyleSpan(Typeface.ITALIC), 0, savedHint.length, 0)

            tietPassword.setText(null)
            tietPassword.hint = savedHint
            tilPassword.isExpandedHintEnabled = false

            // Swaps the hint with the field's content: any typed text removes the saved-password
            // hint, and clearing the field brings it back.
            passwordTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrEmpty()) {
                        tietPassword.hint = null
                        tilPassword.isExpandedHintEnabled = true
                    } else {
                        tietPassword.hint = savedHint
                        tilPassword.isExpandedHintEnabled = false
                    }
                }
            }
            tietPassword.addTextChangedListener(passwordTextWatcher)
        } else {
            tietPassword.setText(null)
            tietPassword.hint = null
            tilPassword.isExpandedHintEnabled = true
        }
    }

    /**
     * Ignored while input is blocked; the button shows the loading label until success or error
     * sets it again.
     */
    private fun loadServerData(profile: ConnectionProfile, username: String?, password: String?, autoLogin: Boolean = false) {
        if (isLoginInProgress) return
        
        buttonLogin.setText(R.string.login_button_loading)

        // Credentials are stored only for a domain connection with both values; every other call
        // clears them.
        if (!profile.domain.isNullOrEmpty() && username != null && password != null) {
            credentialsRepository.setCredentials(profile.domain, username, password)
        } else {
            credentialsRepository.clearCredentials()
        }

        val loadJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The three requests run one after another; any exception skips the rest and goes
                // to the catch block, so the URL may already be shown while the lists stay empty.
                val serverResult = heliosRepository.getActiveServer(profile.url)
                val appServerUrl = serverResult.data
                currentAppServerUrl = appServerUrl

                withContext(Dispatchers.Main) {
                    tvServerUrl.text = String.format(getString(R.string.login_url_format), appServerUrl)
                }

                val profilesResult = heliosRepository.getProfiles(appServerUrl)
                val languagesResult = heliosRepository.getLanguages(appServerUrl)

                val profiles = profilesResult.data
                val languages = languagesResult.data
                // Copied into ArrayLists so onSaveInstanceState can store them.
                loadedProfiles = ArrayList(profiles)
                loadedLanguages = ArrayList(languages)

                withContext(Dispatchers.Main) {
                    actvProfile.setAdapter(ThemeApplicator.createThemedAdapter(this@MainActivity, profiles))
                    val defaultProfile = profile.profile
                    // The profile's saved value is chosen only if the server still offers it,
                    // otherwise the first entry. Example: saved "B" with ["A", "B"] gives B, with
                    // ["A"] gives A, and an empty list leaves the field empty; the language below
                    // works the same way.
                    val profileToSelect = if (defaultProfile != null && profiles.contains(defaultProfile)) defaultProfile else profiles.firstOrNull()
                    if (profileToSelect != null) actvProfile.setText(profileToSelect, false)

                    actvLanguage.setAdapter(ThemeApplicator.createThemedAdapter(this@MainActivity, languages))
                    val defaultLanguage = profile.language
                    val languageToSelect = if (defaultLanguage != null && languages.contains(defaultLanguage)) defaultLanguage else languages.firstOrNull()
                    if (languageToSelect != null) actvLanguage.setText(languageToSelect, false)

                    tilProfile.visibility = View.VISIBLE
                    tilLanguage.visibility = View.VISIBLE

                    // After a domain connection is verified, the credential fields stay locked
                    // until another connection is chosen.
                    if (!profile.domain.isNullOrEmpty()) {
                        tilUsername.isEnabled = false
                        tilPassword.isEnabled = false
                    }

                    buttonLogin.setText(R.string.login_button_login)
                    isDataLoaded = true

                    // autoLogin comes from a forced submit (Enter or a scan) and goes straight to
                    // login once this load has released the input (onBlockInput). Otherwise the
                    // state is only re-checked and focus moves to the button.
                    if (autoLogin) shouldAutoLoginAfterDataLoad = true else checkStateAndSubmit(forceSubmit = false)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error loading server data: ${e.javaClass.name}", e)
                withContext(Dispatchers.Main) {
                    // On failure the button shows the login label only if earlier data is still
                    // loaded, otherwise the verify label so the next click retries the load.
                    buttonLogin.setText(if (isDataLoaded) R.string.login_button_login else R.string.login_button_verify)
                    dismissExistingMessages()
                    showMessage(UserMessageBottomSheet.MessageType.ERROR, getString(R.string.login_load_error_title), e.message)
                }
            }
        }
        manageCancellableJob(loadJob)
    }

    /**
     * Domain connections send an empty user and a null password to login; other connections send
     * the typed or saved credentials.
     */
    private fun performLogin(profile: ConnectionProfile, url: String, username: String, password: String, profileName: String, language: String) {
        val loginJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val finalUser = if (!profile.domain.isNullOrEmpty()) "" else username
                val finalPass = if (!profile.domain.isNullOrEmpty()) null else password
                val sessionToken = heliosLoginRepository.login(url, finalUser, finalPass, profileName, language)

                withContext(Dispatchers.Main) {
                    // Create a new profile object with updated credentials and settings
                    // Only keep the password in the profile if saving passwords is enabled.
                    val passwordToSave = if (profile.savePassword) password else null 
                    
                    val updatedProfile = profile.copy(
                        username = username,
                        password = passwordToSave, 
                        language = language,
                        profile = profileName
                    )
                    
                    // Update the connection manager with this updated profile
                    connectionManager.updateConnection(updatedProfile)
                    
                    // Update local state
                    selectedProfile = updatedProfile
                    // Cleared so that on return the selection check in loadAndSelectConnection
                    // fails and the lists load again.
                    isDataLoaded = false

                    // Launch Form with the updated profile object and the specific baseUrl
                    val intent = Intent(this@MainActivity, DynamicFormActivity::class.java).apply {
                        // DynamicFormActivity reads the session token, base URL and updated
                        // profile under these extra keys.
                        putExtra("EXTRA_SESSION_TOKEN", sessionToken)
                        putExtra("EXTRA_BASE_URL", url)
                        putExtra("EXTRA_PROFILE", updatedProfile)
                    }
                    startActivity(intent)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    dismissExistingMessages()
                    showMessage(UserMessageBottomSheet.MessageType.ERROR, getString(R.string.login_failed_title), e.message)
                }
            }
        }
        manageCancellableJob(loginJob)
    }

    /**
     * Connection and URL follow the flag directly. Credential fields stay disabled even when
     * enabling if the connection has a domain and its data is loaded; example: a verified domain
     * connection after a block ends keeps both fields greyed out.
     */
    private fun setUiEnabled(enabled: Boolean) {
        tilConnection.isEnabled = enabled
        tvServerUrl.isEnabled = enabled
        
        val profile = selectedProfile
        val hasAutomaticCreds = profile != null && !profile.domain.isNullOrEmpty() && isDataLoaded
        
        if (enabled) {
            tilUsername.isEnabled = !hasAutomaticCreds
            tilPassword.isEnabled = !hasAutomaticCreds
        } else {
            tilUsername.isEnabled = false
            tilPassword.isEnabled = false
        }
        tilProfile.isEnabled = enabled
        tilLanguage.isEnabled = enabled
        buttonLogin.isEnabled = enabled
    }

    /**
     * The menu from main_menu is added on top of whatever the base class adds.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each known item opens its screen and reports the event as handled; any other item goes to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.action_test_barcode -> {
                startActivity(Intent(this, BarcodeScannerTestActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
