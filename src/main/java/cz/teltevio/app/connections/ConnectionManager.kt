package cz.teltevio.app.connections

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Manažer pro ukládání a načítání různých konfigurací připojení (seznam profilů).
 */
@Singleton
class ConnectionManager @Inject constructor(
    private val prefs: SharedPreferences,
    private val gson: Gson
) {
    /**
     * Persistuje aktuální seznam profilů zpět do preferencí.
     */
private fun saveConnections(connections: List<ConnectionProfile>) {
        // Every change rewrites the whole list as one JSON string.
        val json = gson.toJson(connections)
        // With core-ktx, edit defaults to apply, so the write is asynchronous.
        prefs.edit { putString(KEY_CONNECTIONS, json) }
    }

    /**
     * Generic types are erased at runtime, so Gson needs this token to produce ConnectionProfile
     * items.
     */
    private val connectionListType =
            TypeToken.getParameterized(MutableList::class.java, ConnectionProfile::class.java).type

    /**
     * Přidá nový profil k uloženým.
     */
fun addConnection(profile: ConnectionProfile) {
        val connections = getConnections()
        connections.add(profile)
        saveConnections(connections)
    }

    /**
     * Smaže všechny profily se zadaným jménem.
     */
fun deleteConnection(profileName: String) {
        val connections = getConnections()
        // This removes every profile with that name, including duplicates.
        connections.removeAll { it.name == profileName }
        saveConnections(connections)
    }

    /**
     * Načte seznam připojení ze SharedPreferences; profily bez jména nebo URL vynechá.
     */
fun getConnections(): MutableList<ConnectionProfile> {
        // When nothing is stored yet, an empty list is returned.
        val json = prefs.getString(KEY_CONNECTIONS, null) ?: return mutableListOf()
        return try {
            // Malformed JSON throws and is treated like an empty store.
            val list: List<ConnectionProfile>? = gson.fromJson(json, connectionListType)
            list?.filter { it.name.isNotBlank() && it.url.isNotBlank() }?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Změní parametry uloženého profilu (např. url, hesla..), ale stále pod identickým jménem.
     */
fun updateConnection(updatedProfile: ConnectionProfile) {
        val connections = getConnections()
        // The name acts as the key. Only the first match is replaced, and nothing is saved when no
        // profile matches.
        val index = connections.indexOfFirst { it.name == updatedProfile.name }
        if (index != -1) {
            connections[index] = updatedProfile
            saveConnections(connections)
        }
    }

    companion object {
        private const val KEY_CONNECTIONS = "connection_profiles"
    }
}
