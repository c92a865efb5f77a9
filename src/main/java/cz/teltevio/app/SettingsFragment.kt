/*
 * Shows the settings screen built from the settings XML resource and wires its preferences to
 * behaviour. A click opens the key-mapping activity, and theme colour and compact-mode changes go
 * through AppTheme and then recreate the hosting activity. Two timeout fields and a support e-mail
 * field get their own input dialogs. Once the list view exists, each attached row is recoloured.
 * To colour category titles differently, the row's adapter position is mapped back to a Preference
 * by flattening the visible hierarchy depth-first on every call.
 */
package cz.teltevio.app

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import cz.teltevio.app.form.AppTheme
import cz.teltevio.app.settings.KeyMappingActivity
import cz.teltevio.app.util.ThemeApplicator

// Vlastní fragment pro zobrazení nastavení obrazovky (preferencí)
class SettingsFragment : PreferenceFragmentCompat() {

    // Obarví položku seznamu preferencí podle aktuálního motivu
    private fun applyThemeToPreferenceItem(view: View, parent: RecyclerView) {
        // NO_POSITION means the view is not bound to an adapter item, so there is no preference to
        // look up and the row is left untouched.
        val rawPos = parent.getChildAdapterPosition(view)
        if (rawPos != RecyclerView.NO_POSITION) {
            val isDark = AppTheme.isDarkMode(requireContext())
            ThemeApplicator.applyTheme(view, isDark)
            
            val titleView = view.findViewById<TextView>(android.R.id.title)
            if (titleView != null) {
                val pref = getPreferenceAt(rawPos)
                // Categories get the accent colour whether enabled or not; a disabled ordinary
                // preference is skipped here and keeps whatever colour ThemeApplicator gave it.
                if (pref is PreferenceCategory) {
                    titleView.setTextColor(AppTheme.Colors.textAccent(isDark))
                } else if (pref != null && pref.isEnabled) {
                    titleView.setTextColor(AppTheme.Colors.textPrimary(isDark))
                }
            }
        }
    }

    // Triviální obal pro nalezení preference podle pozice v seznamu
    private fun getPreferenceAt(position: Int): Preference? {
        return getPreferenceFromHierarchy(position)
    }

    // Vrací preferenci na dané pozici ve zploštělé hierarchii, případně null
    private fun getPreferenceFromHierarchy(position: Int): Preference? {
        // A fresh list is built on every call, so each attached row walks the whole visible
        // hierarchy once; positions past its end give null instead of throwing.
        val flattened = ArrayList<Preference>()
        flattenPreferences(flattened, preferenceScreen)
        return flattened.getOrNull(position)
    }

    // Rekurzivně sbírá preference ze skupiny; vnořené PreferenceScreen se neprocházejí
    private fun flattenPreferences(list: ArrayList<Preference>, group: PreferenceGroup) {
        val count = group.preferenceCount
        for (i in 0 until count) {
            val pref = group.getPreference(i)
            // The visibility check comes before the recursion, so a hidden preference is skipped
            // together with everything under it.
            if (!pref.isVisible) continue
            
            list.add(pref)
            // Parents are added before their children: category A with two visible children
            // followed by preference B gives 0 = A, 1 and 2 = the children, 3 = B. A nested
            // PreferenceScreen takes one slot, but its children are not listed.
            if (pref is PreferenceGroup && pref !is PreferenceScreen) {
                flattenPreferences(list, pref)
            }
        }
    }

    // Nastaví vstupní pole, souhrn a validaci textové preference
    private fun setupEditTextPreference(key: String, isNumeric: Boolean) {
        val pref = findPreference<EditTextPreference>(key) ?: return
        
        // The bind listener runs each time the dialog's EditText is bound, so these settings are
        // reapplied whenever the dialog opens.
        pref.setOnBindEditTextListener { editText ->
            if (isNumeric) {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            } else if (key.contains("email")) {
                // U e-mailové preference chceme klávesnici odpovídající e-mailu
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            } else {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            // Single-line mode keeps Enter from inserting a line break, and selecting all lets
            // typing replace the current value.
            editText.setSingleLine(true)
            editText.selectAll()

            // Obarvení pole a tlačítek dialogu barvou motivu
            try {
                // If the seed colour string cannot be parsed, the exception is caught and the
                // field and buttons keep their default colours.
                val dynamicColor = Color.parseColor(AppTheme.getSeedColorHex())
                // An alpha of 102 out of 255 gives the selection highlight about 40 % of the seed
                // colour's opacity.
                editText.highlightColor = ColorUtils.setAlphaComponent(dynamicColor, 102)
                editText.backgroundTintList = ColorStateList.valueOf(dynamicColor)
                
                // Tlačítka dialogu existují až po jeho zobrazení
                editText.post {
                    val rootView = editText.rootView
                    val btnPositive = rootView.findViewById<TextView>(android.R.id.button1)
                    val btnNegative = rootView.findViewById<TextView>(android.R.id.button2)
                    
                    if (btnPositive != null) btnPositive.setTextColor(dynamicColor)
                    if (btnNegative != null) btnNegative.setTextColor(dynamicColor)
                }
            } catch (e: Exception) {}

            // Enter nebo akce Hotovo potvrdí dialog
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE || 
                    (event != null && event.keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.action == android.view.KeyEvent.ACTION_DOWN)) {
                    // Done, or an Enter key-down, clicks the positive button so the value is saved
                    // as if OK were pressed. Returning true consumes the event, and anything else
                    // falls through to default handling.
                    val rootView = v.rootView
                    val btnPositive = rootView.findViewById<View>(android.R.id.button1)
                    btnPositive?.performClick()
                    true
                } else false
            }
        }

        if (isNumeric) {
            pref.summaryProvider = Preference.SummaryProvider<EditTextPreference> { p ->
                val value = p.text
                // Výchozí hodnota je 60 s pro SOAP, jinak 10 s
                val defaultValue = if (p.key.contains("soap")) "60" else "10"
                
                // Defaults are 60 for keys containing "soap" and 10 otherwise, so a soap timeout
                // of "60" shows "60 s (Výchozí)" while "30" shows "30 s".
                if (value == defaultValue) "$value s (Výchozí)" else "$value s"
            }
            pref.setOnPreferenceChangeListener { preference, newValue ->
                val stringValue = newValue.toString()
                // Blank input or exactly "0" is rejected by returning false, but the default is
                // written into the preference first, so entering "0" for the general timeout
                // leaves "10".
                if (stringValue.isBlank() || stringValue == "0") {
                    // Prázdná nebo nulová hodnota se nahradí výchozí
                    val prefKey = preference.key
                    val defaultValue = if (prefKey.contains("soap")) "60" else "10"
                    (preference as? EditTextPreference)?.text = defaultValue
                    false
                } else {
                    true
                }
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        
        // Otevření obrazovky mapování kláves
        val mappingPref = findPreference<Preference>("key_mappings")
        mappingPref?.setOnPreferenceClickListener {
            val intent = Intent(requireContext(), KeyMappingActivity::class.java)
            startActivity(intent)
            true
        }
        
        // Změna barvy motivu se projeví znovuvytvořením aktivity
        val colorPref = findPreference<Preference>("pref_theme_color")
        colorPref?.setOnPreferenceChangeListener { _, newValue ->
            val colorHex = newValue.toString()
            AppTheme.setSeedColor(colorHex)
            // Recreating rebuilds the activity's views with the new seed colour; returning true
            // still lets the preference store the chosen value.
            requireActivity().recreate()
            true
        }

        // Přepnutí kompaktního režimu rozhraní
        val compactPref = findPreference<Preference>("ui_compact_mode")
        compactPref?.setOnPreferenceChangeListener { _, newValue ->
            val isCompact = newValue as Boolean
            AppTheme.Dimens.setCompactMode(isCompact)
            requireActivity().recreate()
            true
        }

        // Only the two timeout fields get the seconds summary and blank/zero handling; the e-mail
        // field only gets its keyboard type and dialog styling.
        setupEditTextPreference("pref_timeout_general", isNumeric = true)
        setupEditTextPreference("pref_timeout_soap", isNumeric = true)
        setupEditTextPreference("pref_support_email", isNumeric = false)
    }

    // Na každou připojenou položku seznamu se aplikuje motiv
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = listView
        // Attach fires for new rows and for recycled rows brought back on scroll, so colours are
        // reapplied whenever a row appears; detaching needs no undo.
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                applyThemeToPreferenceItem(view, list)
            }
            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }
}
