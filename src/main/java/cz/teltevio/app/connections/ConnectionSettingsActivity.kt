/*
 * Manages the saved connection profiles: it lists them, opens an editor for adding or changing
 * one, deletes after confirmation, shows a profile as a QR code and imports profiles from scanned
 * QR codes. A scan arrives in handleScanResult, is parsed as JSON into ConnectionProfileDto, and
 * importProfile renames it if needed, stores it through connectionManager and refreshes the list.
 * Row buttons reach the edit, delete and QR methods through callbacks given to the adapter. The
 * adapter is lateinit, so setupRecyclerView in onCreate has to run before any call to
 * loadConnections.
 */
package cz.teltevio.app.connections

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import cz.teltevio.app.R
import cz.teltevio.app.util.QrCodeGenerator
import cz.teltevio.barcodescanner.model.ScanResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import android.os.Bundle

@AndroidEntryPoint
class ConnectionSettingsActivity : Hilt_ConnectionSettingsActivity() {

    override val autoEnableScanner: Boolean = true

    @Inject lateinit var connectionManager: ConnectionManager
    @Inject lateinit var gson: Gson

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ConnectionAdapter

    /**
     * The JSON accepts either "url" or "URL" as the key. This is the same shape showQrCodeDialog
     * writes, so shared codes can be scanned back in.
     * The defaults give Gson a no-arg constructor, so a code without a name or url reads as blank.
     */
    data class ConnectionProfileDto(
        val name: String = "",
        @SerializedName(value = "url", alternate = ["URL"])
        val url: String = "",
        val domain: String? = null,
        val functionId: Int = 23161
    ) {
        /**
         * Copies all four fields unchanged. The blank checks on name and url happen in
         * handleScanResult, not here.
         */
        fun toConnectionProfile(): ConnectionProfile {
            return ConnectionProfile(
                name = this.name,
                url = this.url,
                domain = this.domain,
                functionId = this.functionId
            )
        }
    }

    override fun handleScanResult(result: ScanResult) {
        // Runs on the UI thread because this path shows Toasts and refreshes the adapter. Both
        // name and url must be non-blank, so {"name":"A"} keeps its default blank url and is
        // rejected as an invalid format. A null result from Gson is rejected the same way.
        runOnUiThread {
            try {
                val dto = gson.fromJson(result.data, ConnectionProfileDto::class.java)

                if (dto != null && !dto.name.isBlank() && !dto.url.isBlank()) {
                    importProfile(dto.toConnectionProfile())
                    // Leaves the lambda early so the invalid-format Toast below is skipped after a
                    // successful import.
                    return@runOnUiThread
                }

                Toast.makeText(this, "Neplatný formát QR kódu.", Toast.LENGTH_SHORT).show()

            } catch (e: JsonSyntaxException) {
                // Malformed JSON is caught here before the general handler.
                Toast.makeText(this, "Chyba při čtení QR kódu: Neplatný JSON.", Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
                // Any other failure, such as one thrown while adding the connection, shows the
                // exception message.
                Toast.makeText(this, "Chyba při importu: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun importProfile(profile: ConnectionProfile) {
        // The existing names are collected once, before the loop. The loop only checks against the
        // stored connections.
        val existingNames = connectionManager.getConnections().map { it.name }.toSet()
        var newName = profile.name
        var counter = 1

        // Append a counter until the name no longer collides with an existing connection
        while (existingNames.contains(newName)) {
            // The suffix is always built from the original name. With "Office" and "Office (1)"
            // already stored, importing "Office" tries "Office (1)" and then settles on "Office
            // (2)", never "Office (1) (2)".
            newName = "${profile.name} ($counter)"
            counter++
        }

        val newProfile = profile.copy(name = newName)

        connectionManager.addConnection(newProfile)

        loadConnections()
        Toast.makeText(this, "Připojení '$newName' úspěšně importováno.", Toast.LENGTH_SHORT).show()
    }


    /**
     * Pulls a fresh list from connectionManager each time, so the adapter must already exist.
     */
    private fun loadConnections() {
        val connections = connectionManager.getConnections()
        adapter.updateData(connections)
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewConnections)
        // Starts empty. The rows are filled by loadConnections, which onResume calls.
        adapter = ConnectionAdapter(
            connections = ArrayList(),
            onEditClicked = { profile -> startEditActivity(profile) },
            onDeleteClicked = { profile -> showDeleteConfirmationDialog(profile) },
            onQrClicked = { profile -> showQrCodeDialog(profile) }
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }


    private fun showDeleteConfirmationDialog(profile: ConnectionProfile) {
        AlertDialog.Builder(this)
            .setTitle("Smazat připojení")
            .setMessage("Opravdu si přejete smazat připojení \"${profile.name}\"?")
            .setPositiveButton("Smazat") { dialog, _ ->
                connectionManager.deleteConnection(profile.name)
                // Deletion is keyed by name. Reloading afterwards removes the row from the list.
                loadConnections()
            }
            .setNegativeButton("Zrušit", null)
            .create()
            .show()
    }

    private fun showQrCodeDialog(profile: ConnectionProfile) {
        val profileDto = ConnectionProfileDto(
            name = profile.name,
            url = profile.url,
            domain = profile.domain,
            functionId = profile.functionId
        )
        // Serializes the same DTO that handleScanResult parses, so the url is written under the
        // "url" key and a shared code can be scanned back in.
        val content = gson.toJson(profileDto)

        // If no bitmap can be made, the method returns and no dialog is shown.
        val qrBitmap =
            QrCodeGenerator.generateQrBitmap(content, 512, 512) ?: return

        // Inflated with no parent because the dialog provides the container through setView.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_qr_code, null)
        val imageViewQrCode = dialogView.findViewById<ImageView>(R.id.imageViewQrCode)
        imageViewQrCode.setImageBitmap(qrBitmap)

        AlertDialog.Builder(this)
            .setTitle("Sdílet připojení: ${profile.name}")
            .setView(dialogView)
            .setPositiveButton("Zavřít", null)
            .create()
            .show()
    }

    private fun startEditActivity(profile: ConnectionProfile?) {
        val intent = Intent(this, EditConnectionActivity::class.java)
        // A null profile opens the editor without EXTRA_PROFILE. The add button uses this for a
        // new connection.
        if (profile != null) {
            intent.putExtra(EditConnectionActivity.EXTRA_PROFILE, profile)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_settings)

        setupToolbar("Správa připojení", showBackButton = true)

        val mainLayout = findViewById<View>(R.id.main)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        val contentLayout = findViewById<View>(R.id.recyclerViewConnections)
        val fab = findViewById<FloatingActionButton>(R.id.fab_add_connection)
        setupEdgeToEdge(mainLayout, appBarLayout, contentLayout, fab)

        // Creates the adapter before onResume calls loadConnections.
        setupRecyclerView()

        fab.setOnClickListener {
            startEditActivity(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes saved in EditConnectionActivity appear when the user
        // returns.
        loadConnections()
    }
}
