package co.velrario.pos.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Address typeahead backed by Photon (`photon.komoot.io`), which needs no key.
 *
 * With an anchor the search is area-restricted: the anchor's city comes from a first query, the
 * bbox is the extent of that place, and results are also filtered by city client-side.
 *
 * The transport is injectable so the geocode parsing is tested on the JVM without the network.
 */
class AddressSearch(httpClient: HttpClient? = null) {
    private companion object {
        val PHOTON = System.getProperty("velrario.api")?.let { "$it/photon/api/" } ?: "https://photon.komoot.io/api/"
    }

    private val client: HttpClient = (httpClient ?: HttpClient()).config {
        expectSuccess = false // non-2xx responses are read, not thrown
        install(HttpTimeout) { requestTimeoutMillis = 8_000 }
    }

    /** Anchor text → its locality + the Photon bbox of that locality, resolved once per anchor and
     *  reused for every keystroke of that anchor's life cycle. */
    private class Area(val city: String, val bbox: String)

    private val areas = mutableMapOf<String, Area?>()

    private suspend fun photon(q: String, vararg extra: Pair<String, Any>): List<JsonObject> {
        val body = client.get(PHOTON) { parameter("q", q); for ((k, v) in extra) parameter(k, v) }
            .body<String>()
        /**
         * A body without a "features" array gives an empty list.
         */
        return (velrarioJson.parseToJsonElement(body).jsonObject["features"] as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.get("properties") as? JsonObject }
    }

    private fun str(p: JsonObject, key: String) = p[key]?.jsonPrimitive?.contentOrNull

    private fun place(p: JsonObject) = str(p, "city") ?: str(p, "town") ?: str(p, "village")

    /** Anchor text → its locality (from a first query) + the bbox of that place's extent. Any
     *  failure resolves to null. Cached, null results included. */
    private suspend fun areaOf(anchor: String): Area? = areas.getOrPut(anchor) {
        runCatching {
            val hint = photon(anchor, "limit" to 1).firstOrNull() ?: return@runCatching null
            val city = place(hint) ?: return@runCatching null

            // Look up the place's own extent, matching its name and, if known, its country code.
            photon(city, "osm_tag" to "place", "limit" to 5)
                .firstOrNull {
                    // The country check is skipped when the first hit has no country code.
                    it["extent"] != null && str(it, "name").equals(city, true) &&
                        (str(hint, "countrycode") == null ||
                            str(it, "countrycode") == str(hint, "countrycode"))
                }
                ?.let {
                    val e = it["extent"]!!.jsonArray
                        .map { v -> v.jsonPrimitive.doubleOrNull ?: 0.0 } // Photon: [w,n,e,s]
                    // Photon gives the extent as [w,n,e,s] and the bbox parameter takes
                    // minLon,minLat,maxLon,maxLat. For example, extent [2.2, 48.9, 2.5, 48.8]
                    // becomes "2.2,48.8,2.5,48.9".
                    Area(city, listOf(e[0], e[3], e[2], e[1]).joinToString(","))
                }
        }.getOrNull()
    }

    /** Up-to-5 street-address suggestions for [q], restricted to the city of [near] when that
     *  anchor resolves; otherwise an unrestricted search. Queries shorter than 3 characters → empty. */
    suspend fun suggest(q: String, near: String?): List<AddressSuggestion> {
        // Length counts only after trimming, so "  ab " returns empty.
        if (q.trim().length < 3) return emptyList()
        val area = near?.trim()?.takeIf { it.isNotEmpty() }?.let { areaOf(it) }
        // The restricted query asks for 20 so that enough remain after the city filter and dedup
        // to fill 5.
        val features = if (area == null) photon(q.trim(), "limit" to 5)
        else photon(q.trim(), "limit" to 20, "bbox" to area.bbox)
            .filter { place(it).equals(area.city, ignoreCase = true) }
        return features
            .mapNotNull { p ->
                val street = str(p, "street") ?: str(p, "name") ?: return@mapNotNull null
                AddressSuggestion(
                    line1 = listOfNotNull(street, str(p, "housenumber")).joinToString(" "),
                    city = place(p),
                    zip = str(p, "postcode"),
                )
            }
            .distinctBy { it.label }
            .take(5)
    }
}
