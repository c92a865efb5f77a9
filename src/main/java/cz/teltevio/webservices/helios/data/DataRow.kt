/*
 * Keeps one row as a map from column name to value, which Jackson fills and writes out for
 * whatever columns appear.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter

class DataRow {
    private val values = mutableMapOf<String, String?>()

    /**
     * Each child element with no matching property becomes an entry here; a repeated name
     * overwrites the earlier value.
     */
    @JsonAnySetter
    fun addValue(key: String, value: String?) {
        values[key] = value
    }

    operator fun get(columnName: String): String? = values[columnName]

    operator fun set(columnName: String, value: String?) {
        values[columnName] = value
    }

    @JsonAnyGetter
    fun getValues(): Map<String, String?> = values

    override fun toString(): String = values.toString()
}
