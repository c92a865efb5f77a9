package cz.teltevio.app.connections

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.teltevio.app.R
import cz.teltevio.app.util.ThemeApplicator

/**
 * Adaptér pro `RecyclerView`, který spravuje seznam uložených připojení.
 * @param connections Mutable list uložených připojení
 * @param onEditClicked Handler pro kliknutí na položku (editaci)
 * @param onDeleteClicked Handler pro kliknutí na tlačítko smazat
 * @param onQrClicked Handler pro kliknutí na tlačítko QR kódu
 */
class ConnectionAdapter(
        private val connections: MutableList<ConnectionProfile>,
        private val onEditClicked: (ConnectionProfile) -> Unit,
        private val onDeleteClicked: (ConnectionProfile) -> Unit,
        private val onQrClicked: (ConnectionProfile) -> Unit,
) : RecyclerView.Adapter<ConnectionAdapter.ConnectionViewHolder>() {

    /**
     * Vrátí celkový počet položek v seznamu.
     */
    override fun getItemCount(): Int = connections.size

    /**
     * Naváže data položky na konkrétní ViewHolder.
     */
    override fun onBindViewHolder(holder: ConnectionViewHolder, position: Int) {
        // Listeners are set again on each bind because holders are reused for other profiles.
        holder.bind(connections[position], onEditClicked, onDeleteClicked, onQrClicked)
    }

    /**
     * Nafoukne layout položky seznamu připojení.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionViewHolder {
        val itemView =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_connection_profile, parent, false)
        // Dark mode is read from the night bits once per holder creation, so existing holders keep
        // their colours until they are recreated.
        val isDarkMode = (parent.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        ThemeApplicator.applyTheme(itemView, isDarkMode)
        return ConnectionViewHolder(itemView)
    }

    /**
     * Aktualizuje kolekci připojení a oznámí adapteru změnu dat.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newConnections: List<ConnectionProfile>) {
        // The list passed to the constructor is emptied and refilled here. newConnections must be
        // a different list instance, because clear runs before addAll.
        connections.clear()
        connections.addAll(newConnections)
        // There is no per-item diff, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * ViewHolder zodpovědný za vykreslení jednoho řádku v seznamu připojení.
     */
    class ConnectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView: TextView =
                itemView.findViewById(R.id.textViewProfileName)
        private val urlTextView: TextView =
                itemView.findViewById(R.id.textViewProfileUrl)
        private val deleteButton: ImageButton =
                itemView.findViewById(R.id.buttonDelete)
        private val qrButton: ImageButton =
                itemView.findViewById(R.id.buttonQrCode)

        /**
         * Přiřadí texty a Listenery do konkrétního opakovaně použitelného item_connection_profile viewu.
         */
        fun bind(
                profile: ConnectionProfile,
                onEdit: (ConnectionProfile) -> Unit,
                onDelete: (ConnectionProfile) -> Unit,
                onQr: (ConnectionProfile) -> Unit
        ) {
            nameTextView.text = profile.name
            urlTextView.text = profile.url
            // Each lambda captures the profile bound at this moment, not the holder's position.
            itemView.setOnClickListener { onEdit.invoke(profile) }
            deleteButton.setOnClickListener { onDelete.invoke(profile) }
            qrButton.setOnClickListener { onQr.invoke(profile) }
        }
    }
}
