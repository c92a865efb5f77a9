/*
 * Response to GetInfo; result holds the GetInfoResult text and stays null when that element is
 * absent.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

@JsonRootName("GetInfoResponse")
data class GetInfoResponse(
    @field:JsonProperty("GetInfoResult") val result: String? = null
)
