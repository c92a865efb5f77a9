package cz.teltevio.app.connections

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.teltevio.app.R
import cz.teltevio.app.UserMessageBottomSheet.MessageType
import cz.teltevio.app.util.ThemeApplicator
import cz.teltevio.webservices.credentials.CredentialsRepository
import cz.teltevio.webservices.helios.data.HeliosDataRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * # EditConnectionActivity
 *
 * Aktivita pro vytvoření nového nebo úpravu existujícího profilu připojení.
 *
 * ## Hlavní funkce:
 * - **Správa připojení:** Ukládání a editace nastavení serveru (URL, doména).
 * - **Testování připojení:** Ověřuje dostupnost serveru a správnost údajů (včetně NTLM autentizace).
 * - **Bezpečnost:** Umožňuje uložit či neuložit heslo a správu zapamatovaných údajů.
 * - **UX:** Upozornění na neuložené změny při opuštění, správa klávesnice a focusu.
 *
 * ## Důležité metody:
 * - [validateAndSave]: Validuje formulář a provádí uložení/aktualizaci do správce připojení.
 * - [performTest]: Spouští asynchronní test připojení k Helios serveru.
 * - [handleExit]: Kontroluje neuložené změny před opuštěním obrazovky.
 */
@AndroidEntryPoint
class EditConnectionActivity : Hilt_EditConnectionActivity() {

    /**
     * Injektovaný [ConnectionManager] pro perzistenci a manipulaci s profily.
     */
    @Inject lateinit var connectionManager: ConnectionManager
    /**
     * Injektovaný [CredentialsRepository] pro nastavení přihlašovacích údajů před testem připojení.
     */
    @Inject lateinit var credentialsRepository: CredentialsRepository
    /**
     * Injektovaný [HeliosDataRepository] pro provedení testu spojení.
     */
    @Inject lateinit var heliosRepository: HeliosDataRepository

    /** Kompletní data editovaného profilu. */
    private var originalProfile: ConnectionProfile? = null

    // Views
    private lateinit var scrollView: ScrollView
    private lateinit var tilName: TextInputLayout
    private lateinit var tietName: TextInputEditText
    private lateinit var tilUrl: TextInputLayout
    private lateinit var tietUrl: TextInputEditText
    private lateinit var tilDomain: TextInputLayout
    private lateinit var tietDomain: TextInputEditText
    private lateinit var tilFunctionId: TextInputLayout
    private lateinit var tietFunctionId: TextInputEditText
    private lateinit var switchSavePassword: SwitchMaterial
    private lateinit var buttonTest: Button

    /** Přihlašovací údaje z posledního úspěšného testu.
     * Použijí se pro předvyplnění dialogu a při uložení profilu. */
    private var verifiedUsername: String? = null
    private var verifiedPassword: String? = null

    /**
     * Inicializuje View komponenty z layoutu.
     */
    private fun bindViews() {
        scrollView = findViewById(R.id.content_scroll_view)
        tilName = findViewById(R.id.til_name)
        tietName = findViewById(R.id.tiet_name)
        tilUrl = findViewById(R.id.til_url)
        tietUrl = findViewById(R.id.tiet_url)
        tilDomain = findViewById(R.id.til_domain)
        tietDomain = findViewById(R.id.tiet_domain)
        tilFunctionId = findViewById(R.id.til_function_id)
        tietFunctionId = findViewById(R.id.tiet_function_id)
        switchSavePassword = findViewById(R.id.switch_save_password)
        buttonTest = findViewById(R.id.button_test_connection)
    }

    /**
     * Zpracuje pokus o opuštění obrazovky s kontrolou neuložených změn.
     */
    private fun handleExit() {
        if (hasChanges()) {
            showUnsavedChangesDialog()
        } else {
            finish()
        }
    }

    private fun hasChanges(): Boolean {
        val name = tietName.text.toString().trim()
        val url = tietUrl.text.toString().trim()
        // A blank domain becomes null so it equals a profile saved without a domain, which
        // validateAndSave stores as null rather than "".
        val domain = tietDomain.text.toString().trim().takeIf { it.isNotEmpty() }
        val functionIdStr = tietFunctionId.text.toString()
        // An empty or non-numeric field falls back to the same default used by populateForm,
        // onCreate and validateAndSave. For example, a cleared field on a new profile still counts
        // as unchanged.
        val functionId = functionIdStr.toIntOrNull() ?: 23161
        val savePassword = switchSavePassword.isChecked
        
        // Zjistíme aktuální uživatelské jméno a heslo, které by se uložily
        val currentUsername = verifiedUsername ?: originalProfile?.username
        // A successful test in this session takes priority over the credentials stored in the
        // profile, the same order validateAndSave uses when saving.
        val currentPassword = verifiedPassword ?: originalProfile?.password
        
        if (originalProfile != null) {
             // Získat hodnotu funkce z profilu nebo default pro porovnání
             val originalFunctionId = if (originalProfile?.functionId == 0) 23161 else (originalProfile?.functionId ?: 23161)

             // Username and password count as changes only while savePassword is on. With it off,
             // a newly verified login alone does not trigger the unsaved-changes dialog.
             return name != originalProfile?.name ||
                   url != originalProfile?.url ||
                   domain != originalProfile?.domain ||
                   functionId != originalFunctionId ||
                   savePassword != originalProfile?.savePassword ||
                   (savePassword && (
                       currentUsername != originalProfile?.username ||
                       currentPassword != originalProfile?.password
                   ))
        }
        
        // Nový profil - pokud je něco vyplněno, je to změna
        return name.isNotEmpty() ||
              url.isNotEmpty() ||
              domain != null ||
              functionId != 23161 ||
              savePassword
    }


    /**
     * Naplní formulář existujícími daty profilu.
     */
    private fun populateForm(profile: ConnectionProfile) {
        tietName.setText(profile.name)
        tietUrl.setText(profile.url)
        tietDomain.setText(profile.domain)
        // Pokud je načtené 0, nastavíme default
        val funcId = if (profile.functionId == 0) 23161 else profile.functionId
        tietFunctionId.setText(funcId.toString())
        switchSavePassword.isChecked = profile.savePassword
    }

    /**
     * Validuje URL adresu.
     * Používá regulární výraz pro kontrolu http/https protokolu a formátu domény/cesty.
     */
    private fun isValidUrl(url: String): Boolean {
        // Musí začínat http:// nebo https:// a obsahovat hostname (volitelně port).
        // Cesta za lomítkem je volitelná.
        val regex = Regex("^(http|https)://[^/:]+(:\\d+)?(/.*)?$", RegexOption.IGNORE_CASE)
        return regex.matches(url)
    }

    /**
     * Normalizuje URL: odstraní bílé znaky a zajistí ukončení '/'.
     */
    private fun normalizeUrl(url: String): String {
        var clean = url.trim()
        if (clean.isNotEmpty() && !clean.endsWith("/")) {
            clean += "/"
        }
        return clean
    }

    /**
     * Provede test připojení s aktuálně zadanými údaji.
     */
    private fun performTest() {
        val originalUrl = tietUrl.text.toString()
        val url = normalizeUrl(originalUrl)
        val domain = tietDomain.text.toString().trim()

        // Update UI if normalized
        if (originalUrl != url) {
            // The field is rewritten only when normalization changed it. This avoids resetting the
            // text and cursor of an already normalized URL.
            tietUrl.setText(url)
        }

        // Validace URL formátu
        if (!isValidUrl(url)) {
            showMessage(
                MessageType.ERROR,
                "Neplatná URL adresa.",
                "URL musí začínat na http:// nebo https:// a obsahovat adresu serveru.\nPříklad: https://server.com/Helios/",
                "Chyba validace"
            )
            tilUrl.error = "Neplatná URL"
            return
        }
        tilUrl.error = null

        // Pokud je doména vyplněna, MUSÍME zobrazit dialog (ptát se na NTLM údaje)
        if (domain.isNotEmpty()) {
            // A test with a domain continues in the dialog's positive button, which calls
            // runConnectionTest itself.
            showCredentialsDialog(domain, url)
            return
        }

        // Jinak (doména je prázdná), testujeme bez uživatele/hesla (user/pass budou prázdné)
        runConnectionTest(url, domain, "", "")
    }

    /**
     * Spustí asynchronní test připojení k serveru.
     *
     * @param url Adresa serveru
     * @param domain Doména pro NTLM autentizaci (pokud je zadána)
     * @param username Uživatelské jméno. Může být prázdné pokud nejsou ověření vyžadována.
     * @param password Heslo. Může být prázdné pokud nejsou ověření vyžadována.
     */
    private fun runConnectionTest(url: String, domain: String, username: String, password: String) {
        // Nastavení přihlašovacích údajů pro test (i prázdných)
        credentialsRepository.setCredentials(domain, username, password)
        
        // Network calls run on IO, and every showMessage is switched back to Main because it
        // touches the UI.
        val testJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Získání aktivního serveru
                val serverResult = heliosRepository.getActiveServer(url)
                val activeServer = serverResult.data
                // The returned server is normalized before the comparison and before getProfiles.
                // A missing trailing slash alone then does not show as a redirect, because url was
                // normalized by the caller.
                val normalizedActiveServer = normalizeUrl(activeServer)
                val redirectionInfo = if (normalizedActiveServer != url) {
                    "Přesměrováno na: $normalizedActiveServer"
                } else {
                    "Žádné přesměrování (přímé spojení)"
                }
                
                // Test načítání profilů
                val profilesResult = heliosRepository.getProfiles(normalizedActiveServer)
                val profiles = profilesResult.data
                
                // Uložení ověřených údajů pro případné uložení profilu, aby nemusely být znovu zadávány
                verifiedUsername = username
                verifiedPassword = password
                
                val resultMsg = buildString {
                    appendLine("1. Získání aktivního serveru: OK")
                    appendLine("   $redirectionInfo")
                    appendLine("")
                    appendLine("2. Načtení profilů: OK")
                    appendLine("   Nalezeno ${profiles.size} profilů:")
                    profiles.forEach { appendLine("   - $it") }
                    if (serverResult.warning != null) {
                        append("\nVarování serveru:\n${serverResult.warning}")
                    }
                    if (profilesResult.warning != null) {
                        append("\nVarování profilů:\n${profilesResult.warning}")
                    }
                }

                withContext(Dispatchers.Main) {
                    showMessage(
                        MessageType.INFO,
                        "Test připojení byl úspěšný.",
                        resultMsg,
                        "Výsledek testu"
                    )
                }
            } catch (e: Exception) {
                val errorDetails = buildString {
                    appendLine("Chyba: ${e.javaClass.simpleName}")
                    appendLine("Zpráva: ${e.message}")
                    appendLine("")
                    // The whole cause chain is listed, but the stack trace is cut to its first 10
                    // frames to keep the message readable.
                    var cause = e.cause
                    while (cause != null) {
                        appendLine("Příčina: ${cause.javaClass.simpleName}: ${cause.message}")
                        cause = cause.cause
                    }
                    appendLine("")
                    appendLine("Stack Trace:")
                    e.stackTrace.take(10).forEach { element ->
                        appendLine("at $element")
                    }
                }
                withContext(Dispatchers.Main) {
                    showMessage(
                        MessageType.ERROR,
                        "Test připojení selhal.",
                        errorDetails,
                        "Chyba testu"
                    )
                }
            }
        }
        
        // Předání jobu ke správě, aby jej bylo možné zrušit
        manageCancellableJob(testJob)
    }

    /**
     * Konfiguruje onBackPressed callback.
     */
    private fun setupBackNavigation() {
        // The callback is always enabled, so system back always goes through handleExit. Only the
        // direct finish() calls bypass the unsaved-changes check.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleExit()
            }
        })
    }

    /**
     * Nastavuje chování focusu mezi poli (IME Options).
     */
    private fun setupFocusBehavior() {
        tietName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tietUrl.requestFocus()
                true
            } else {
                false
            }
        }
        tietUrl.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tietDomain.requestFocus()
                true
            } else {
                false
            }
        }
        tietDomain.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tietFunctionId.requestFocus()
                true
            } else {
                false
            }
        }

        // Poslední pole: skrytí klávesnice a posun na tlačítko testu
        val handleImeDoneAction: (View, Int) -> Boolean = { v, actionId ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // This is posted so the scroll and focus move run after the current event, once
                // the keyboard hide has been requested.
                scrollView.post {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                    buttonTest.requestFocus()
                }
                true
            } else {
                false
            }
        }
        tietFunctionId.setOnEditorActionListener { v, actionId, _ ->
            handleImeDoneAction(v, actionId)
        }
    }

    /**
     * Zobrazí dialog pro zadání přihlašovacích údajů před testem.
     */
    private fun showCredentialsDialog(domain: String, url: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ntlm_credentials, null)
        val etUser = dialogView.findViewById<TextInputEditText>(R.id.editTextDialogUsername)
        val etPass = dialogView.findViewById<TextInputEditText>(R.id.editTextDialogPassword)
        val tilPassDialog = dialogView.findViewById<TextInputLayout>(R.id.tilDialogPassword)

        // Předvyplnění údajů z posledního testu, případně z profilu se stejnou doménou.
        // Heslo se nabízí jen při zapnutém ukládání hesla.
        val switchChecked = switchSavePassword.isChecked

        
        var defaultUser = verifiedUsername
        // The stored username is offered only when the dialog's domain equals the profile's saved
        // domain, so credentials for another domain are never prefilled.
        if (defaultUser == null && originalProfile?.domain == domain) {
             defaultUser = originalProfile?.username
        }

        var defaultPass: String? = null
        // The stored or verified password is offered only while the save-password switch is on.
        // With the switch off, the user must type it again.
        if (switchChecked) {
            defaultPass = verifiedPassword
            if (defaultPass == null && originalProfile?.domain == domain) {
                defaultPass = originalProfile?.password
            }
        }

        if (!defaultUser.isNullOrEmpty()) {
            etUser.setText(defaultUser)
            // Focus pak při zobrazení dialogu přejde do pole hesla (viz OnShowListener níže).
        }

        val placeholderText = "(uložené heslo)"
        val placeholderSpannable = SpannableString(placeholderText).apply {
            setSpan(StyleSpan(android.graphics.Typeface.ITALIC), 0, placeholderText.length, 0)
        }

        // Logika pro zobrazení hintu hesla při focusu
        etPass.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                 // Pokud je pole prázdné a existuje uložené heslo, zobrazíme placeholder
                 if (etPass.text.isNullOrEmpty() && !defaultPass.isNullOrEmpty()) {
                     etPass.hint = placeholderSpannable
                 } else {
                     etPass.hint = null
                 }
            } else {
                // Při odchodu vždy smažeme hint
                etPass.hint = null
            }
        }

        // Reset pole hesla, aby nebylo předvyplněno
        etPass.setText(null)
        etPass.hint = null
        
        // Reset ikony "oko"
        tilPassDialog.endIconMode = com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE

        val dialog = AlertDialog.Builder(this)
            .setTitle("Ověření (NTLM)")
            .setMessage("Pro doménu $domain zadejte přihlašovací údaje:")
            .setView(dialogView)
            .setPositiveButton("Testovat") { _, _ ->
                val user = etUser.text.toString().trim()
                var pass = etPass.text.toString()
                
                // Prázdné pole hesla znamená použití uloženého hesla
                if (pass.isEmpty() && !defaultPass.isNullOrEmpty()) pass = defaultPass
                 
                // AlertDialog buttons dismiss the dialog before this runs. A missing name or
                // password shows the error with the dialog already closed, and the test has to be
                // started again.
                if (user.isEmpty() || pass.isEmpty()) {
                     showMessage(
                        MessageType.ERROR,
                        "Jméno a heslo jsou povinné pro doménové přihlášení."
                    )
                } else {
                    runConnectionTest(url, domain, user, pass)
                }
            }
            .setNegativeButton("Zrušit", null)
            .create()

        dialog.setOnShowListener {
            // When the username is prefilled, focus goes straight to the password field.
            if (etUser.text.isNullOrEmpty()) etUser.requestFocus() else etPass.requestFocus()
            
            val window = dialog.window
            // The keyboard is forced open so the user can type credentials without tapping a field
            // first.
            window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        dialog.show()
        ThemeApplicator.applyToAlertDialog(dialog, isDarkMode)
    }

    /**
     * Zobrazí dialog o neuložených změnách při pokusu o exit.
     */
    private fun showUnsavedChangesDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Neuložené změny")
            .setMessage("Máte neuložené změny. Chcete je uložit před odchodem?")
            .setPositiveButton("Uložit") { _, _ ->
                validateAndSave()
            }
            .setNegativeButton("Neukládat") { _, _ ->
                finish()
            }
            .setNeutralButton("Zrušit", null)
            .create()
        dialog.show()
        ThemeApplicator.applyToAlertDialog(dialog, isDarkMode)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_connection)

        bindViews()
        
        // This title is replaced below depending on whether a profile was passed in.
        setupToolbar("Upravit připojení", true)

        // Načtení profilu z intentu
        originalProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PROFILE, ConnectionProfile::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_PROFILE)
        }

        if (originalProfile != null) {
            setupToolbar("Upravit připojení", true)
            populateForm(originalProfile!!)
        } else {
            setupToolbar("Nové připojení", true)
            // A new form starts with the default function id so that hasChanges, which compares
            // against the same default, reports an untouched form as unchanged.
            tietFunctionId.setText("23161")
        }
        
        setupFocusBehavior()
        setupBackNavigation()
        
        buttonTest.setOnClickListener { performTest() }
        
        // Aplikace Edge-to-Edge utilit
        val rootLayout = findViewById<View>(R.id.main)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        val contentScrollView = findViewById<View>(R.id.content_scroll_view)
        
        setupEdgeToEdge(rootLayout, appBarLayout, contentScrollView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_connection_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            validateAndSave()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow takes the same path as system back.
        handleExit()
        return true
    }

    /**
     * Validuje formulář a uloží profil.
     */
    private fun validateAndSave(): Boolean {
        val name = tietName.text.toString().trim()
        val rawUrl = tietUrl.text.toString()
        val url = normalizeUrl(rawUrl)
        val domain = tietDomain.text.toString().trim()
        var username: String? = null

        
        // Heslo bereme z verifiedPassword (nastaveno po testu) nebo z originalProfile
        var password: String? = null
        
        val savePass = switchSavePassword.isChecked

        if (name.isEmpty()) {
            tilName.error = "Název připojení je povinný"
            return false
        }
        tilName.error = null

        if (url.isEmpty()) {
            tilUrl.error = "URL adresa je povinná"
            return false
        }
        tilUrl.error = null

        // Povolit uložení i neprázdné domény bez uživatelských údajů

        // Použít verifiedUsername/Password pokud existují (z testu), jinak z originalProfile
        username = verifiedUsername ?: originalProfile?.username
        // The username is saved whether or not the switch is on. The password is kept only when
        // the switch is on and is stored as null otherwise.
        password = if (savePass) {
            verifiedPassword ?: originalProfile?.password
        } else {
            null
        }

        // Získat functionId
        val functionIdStr = tietFunctionId.text.toString()
        val functionId = functionIdStr.toIntOrNull() ?: 23161

        val updatedProfile: ConnectionProfile
        if (originalProfile != null) {
            // copy keeps any profile fields the form does not edit.
            updatedProfile = originalProfile!!.copy(
                name = name,
                url = url,
                domain = domain.takeIf { it.isNotEmpty() },
                username = username,
                password = password,
                savePassword = savePass,
                functionId = functionId
            )
        } else {
            updatedProfile = ConnectionProfile(
                name = name,
                url = url,
                domain = domain.takeIf { it.isNotEmpty() },
                username = username,
                password = password,
                savePassword = savePass,
                functionId = functionId
            )
        }

        // Logika uložení/přejmenování
        if (originalProfile != null && originalProfile!!.name != updatedProfile.name) {
            // Kontrola duplicity nového názvu
            val currentProfiles = connectionManager.getConnections()
            // A null list is treated as having no profiles, so the save goes ahead.
            if (currentProfiles != null) {
                for (profile in currentProfiles) {
                    if (profile.name == updatedProfile.name) {
                        tilName.error = "Připojení s tímto názvem již existuje"
                        return false
                    }
                }
            }
            connectionManager.deleteConnection(originalProfile!!.name)
            connectionManager.addConnection(updatedProfile)
        } else if (originalProfile != null) {
            connectionManager.updateConnection(updatedProfile)
        } else {
             // Kontrola duplicity nového názvu
            val currentProfiles = connectionManager.getConnections()
            if (currentProfiles != null) {
                for (profile in currentProfiles) {
                    if (profile.name == updatedProfile.name) {
                        tilName.error = "Připojení s tímto názvem již existuje"
                        return false
                    }
                }
            }
            connectionManager.addConnection(updatedProfile)
        }

        Toast.makeText(this, "Připojení uloženo", Toast.LENGTH_SHORT).show()
        // The screen closes only after a successful save. Every validation failure returns false
        // and leaves the error on the field.
        finish()
        return true
    }

    companion object {
        const val EXTRA_PROFILE = "EXTRA_PROFILE"
    }

}
