/*
 * Places the GetInfo request inside a GetInfo element of the SOAP body.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty

data class GetInfoRequestBody(
    @field:JsonProperty("GetInfo") val getInfo: GetInfoRequest
)
