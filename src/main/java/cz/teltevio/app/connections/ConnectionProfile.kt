/*
 * Holds one saved connection's settings so that Gson can serialise it under the listed JSON names
 * and Android can pass it as a Parcelable, for example inside an Intent. writeToParcel flattens
 * the fields in a fixed order, and the nested Creator rebuilds the object by reading them back in
 * that same order. CREATOR exposes that Creator to the framework.
 */
package cz.teltevio.app.connections

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Datová třída uchovávající údaje potřebné pro navázání spojení.
 * Lze ji předávat v rámci Intentů a ukládat do persistentního úložiště.
 */
data class ConnectionProfile(
        @SerializedName("name") val name: String = "",
        @SerializedName("url") val url: String = "",
        @SerializedName("domain") val domain: String? = null,
        @SerializedName("username") val username: String? = null,
        @SerializedName("password") val password: String? = null,
        @SerializedName("language") val language: String? = null,
        @SerializedName("profile") val profile: String? = null,
        @SerializedName("savePassword") val savePassword: Boolean = false,
        @SerializedName("functionId") val functionId: Int = 23161,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * This order must match the reads in createFromParcel exactly, since a Parcel carries no field
     * names; savePassword travels as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(domain)
        dest.writeString(username)
        dest.writeString(password)
        dest.writeString(language)
        dest.writeString(profile)
        dest.writeInt(if (savePassword) 1 else 0)
        dest.writeInt(functionId)
    }

    class Creator : Parcelable.Creator<ConnectionProfile> {
        override fun createFromParcel(source: Parcel): ConnectionProfile {
            // name and url are always written as non-null strings, so the !! reads hold for
            // parcels produced by writeToParcel.
            return ConnectionProfile(
                    name = source.readString()!!,
                    url = source.readString()!!,
                    domain = source.readString(),
                    username = source.readString(),
                    password = source.readString(),
                    language = source.readString(),
                    profile = source.readString(),
                    savePassword = source.readInt() != 0,
                    functionId = source.readInt()
            )
        }

        override fun newArray(size: Int): Array<ConnectionProfile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConnectionProfile> = Creator()
    }
}
