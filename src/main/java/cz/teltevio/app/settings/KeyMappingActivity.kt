/*
 * Lets the user bind hardware keys to actions and stores the bindings as one JSON object in
 * default shared preferences under PREF_KEY_MAPPINGS_JSON. The map is loaded once in onCreate. The
 * floating button opens KeyCaptureDialogFragment, and its key code comes back through the fragment
 * result listener. After an optional overwrite confirmation, the user picks an action and the map
 * is updated. Every add, change or delete writes the whole map back and resubmits it to the
 * adapter, so storage and list are built from the same in-memory map.
 */
package cz.teltevio.app.settings

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import cz.teltevio.app.BaseActivity
import cz.teltevio.app.databinding.ActivityKeyMappingBinding

class KeyMappingActivity : BaseActivity() {
    private lateinit var binding: ActivityKeyMappingBinding
    private lateinit var adapter: KeyMappingAdapter
    /**
     * Maps key code to action identifier. Insertion order is kept, so rows appear in the order
     * keys were first mapped, and re-mapping an existing key keeps its place.
     */
    private lateinit var mappings: LinkedHashMap<Int, String>
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKeyMappingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar("Key Mappings", true)

        setupEdgeToEdge(binding.main, binding.appBarLayout, binding.recyclerViewKeyMappings, binding.fabAddMapping)

        // Mappings must be loaded before setupRecyclerView submits them and before any capture
        // result looks them up.
        loadMappings()
        setupRecyclerView()
        setupFragmentResultListener()

        binding.fabAddMapping.setOnClickListener {
            val dialog = KeyCaptureDialogFragment.newInstance()
            dialog.show(supportFragmentManager, KeyCaptureDialogFragment.TAG)
        }
    }

    private fun loadMappings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val mapJson = prefs.getString(PREF_KEY_MAPPINGS_JSON, null)
        // Gson needs the full generic type to build a LinkedHashMap with Integer keys; JSON object
        // keys are strings such as "24", which Gson turns back into integer key codes.
        val mapType =
            TypeToken
                .getParameterized(
                    LinkedHashMap::class.java,
                    Integer::class.java,
                    String::class.java,
                ).type

        mappings =
            try {
                if (mapJson != null) {
                    // fromJson returns null for the JSON literal null, which falls back to an
                    // empty map.
                    @Suppress("UNCHECKED_CAST")
                    gson.fromJson(mapJson, TypeToken.get(mapType)) as LinkedHashMap<Int, String>?
                        ?: LinkedHashMap()
                } else {
                    LinkedHashMap()
                }
            } catch (e: JsonParseException) {
                // Unparseable stored JSON is removed so the next start does not hit the same
                // failure; the list then starts empty until a mapping is saved.
                Log.w("KeyMappingActivity", "Failed to parse old key mappings, starting fresh.", e)
                prefs.edit { remove(PREF_KEY_MAPPINGS_JSON) }
                LinkedHashMap()
            }
    }

    private fun setupFragmentResultListener() {
        // Because the listener is bound to this activity's lifecycle, a result is delivered only
        // while the activity is at least started.
        supportFragmentManager.setFragmentResultListener(
            KeyCaptureDialogFragment.REQUEST_KEY,
            this,
        ) { _, result ->
            onKeyCaptureResult(result)
        }
    }

    private fun onKeyCaptureResult(bundle: Bundle) {
        val keyCode = bundle.getInt(KeyCaptureDialogFragment.RESULT_KEY_CODE)
        val existingAction = mappings[keyCode]

        // A key that already has an action needs confirmation before the action picker opens;
        // Cancel leaves the map unchanged.
        if (existingAction != null) {
            AlertDialog
                .Builder(this)
                .setTitle("Key Already Mapped")
                .setMessage(
                    "This key is already mapped to action: '" +
                        "${KeyMapping.getActionName(existingAction)}'.\nDo you want to change it?",
                ).setPositiveButton("Change") { _, _ ->
                    showActionSelectionDialog(keyCode)
                }.setNegativeButton("Cancel", null)
                .show()
        } else {
            showActionSelectionDialog(keyCode)
        }
    }

    private fun setupRecyclerView() {
        // Deletion removes the entry by key code, the first element of the pair, then saves and
        // refreshes.
        adapter = KeyMappingAdapter { mappingToDelete ->
            mappings.remove(mappingToDelete.first)
            saveMappingsAndUpdateUi()
        }
        binding.recyclerViewKeyMappings.apply {
            layoutManager = LinearLayoutManager(this@KeyMappingActivity)
            adapter = this@KeyMappingActivity.adapter
        }
        // toList gives a new list of (keyCode, action) pairs in insertion order each time, so
        // ListAdapter can diff it against the list it had before.
        adapter.submitList(mappings.toList())
    }

    private fun showActionSelectionDialog(keyCode: Int) {
        val actions = arrayOf(KeyMapping.ACTION_SCAN, KeyMapping.ACTION_ENTER, KeyMapping.ACTION_ESC)
        val actionNames = actions.map { KeyMapping.getActionName(it) }.toTypedArray()

        AlertDialog
            .Builder(this)
            .setTitle("Select Action for Key: ${KeyEvent.keyCodeToString(keyCode)}")
            .setItems(actionNames) { _, which ->
                val selectedAction = actions[which]
                // Overwrites any earlier action for this key, so each key holds at most one
                // action, while several keys may share the same action.
                mappings[keyCode] = selectedAction
                saveMappingsAndUpdateUi()
            }.show()
    }

    private fun saveMappingsAndUpdateUi() {
        PreferenceManager.getDefaultSharedPreferences(this).edit {
            // Serialises the whole map each time, so a map holding 24 to SCAN is stored as
            // {"24":"SCAN"}; the edit extension applies the write asynchronously by default.
            putString(PREF_KEY_MAPPINGS_JSON, gson.toJson(mappings))
        }
        adapter.submitList(mappings.toList())
    }

    companion object {
        const val PREF_KEY_MAPPINGS_JSON = "pref_key_mappings_json"
    }
}
