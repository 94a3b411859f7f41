/*
 * Reads Lottie JSON icons by id, rewrites every fill and stroke colour to one RGB value, and
 * caches each result by id and colour string. fetchRecoloredIcon reads the text on the IO
 * dispatcher, parses the colour, then rebuilds the JSON with recolor, which hands each paint's "c"
 * object to withRgb. Every failure comes back as a failed Result; only read failures are wrapped
 * as IconTreeException.
 */
package dev.telneno.icontree.core

import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.*

/** Reads Lottie icons from the icon service, icon `id` at `<baseUrl>/<id>.json`. */
public class IconTree(private val baseUrl: String) {
    // Recoloured icons by id and colour, so each pair is read once.
    private val cache = ConcurrentHashMap<Pair<String, String>, IconData>()

    /** Icon [id] with every fill and stroke in [color] ("#rrggbb"); an I/O failure gives a [IconTreeError.NetworkError]. */
    public suspend fun fetchRecoloredIcon(id: String, color: String): Result<IconData> =
        withContext(Dispatchers.IO) {
            runCatching {
                // getOrPut stores a value only when the block returns, so a failed read or parse
                // caches nothing and the next call tries again; the key holds the colour string as
                // given, so "#FF0000" and "#ff0000" are separate entries.
                cache.getOrPut(id to color) {
                    val text = try {
                        URL("$baseUrl/$id.json").readText()
                    } catch (e: IOException) {
                        throw IconTreeException(IconTreeError.NetworkError("cannot read icon $id: $e", e))
                    }
                    // The colour is parsed only after the download, so a bad colour still costs a
                    // read and fails with the parse error, not a NetworkError.
                    val rgb = IconColor.parseSafe(color).getOrThrow().run { listOf(red, green, blue) }
                    IconData(recolor(Json.parseToJsonElement(text), rgb.map(::JsonPrimitive)).jsonObject)
                }
            }
        }

    public companion object {
        /** The default instance; its base URL is the system property `icontree.url`. */
        public val shared: IconTree by lazy { IconTree(System.getProperty("icontree.url", "http://localhost:8080")) }
    }
}

// Lottie shape types whose "c" is a colour: fill and stroke.
private val PAINTS = setOf("fl", "st")

/**
 * Rebuilds arrays and objects recursively; primitives and nulls come back unchanged.
 */
private fun recolor(element: JsonElement, rgb: List<JsonPrimitive>): JsonElement = when (element) {
    is JsonArray -> JsonArray(element.map { recolor(it, rgb) })
    is JsonObject -> {
        // An object counts as a paint only when its "ty" is a primitive "fl" or "st"; its "c" is
        // then recoloured and not searched further.
        val paint = (element["ty"] as? JsonPrimitive)?.content in PAINTS
        JsonObject(element.mapValues { (key, value) -> if (paint && key == "c") withRgb(value.jsonObject, "k", rgb) else recolor(value, rgb) })
    }
    else -> element
}

// A colour at [key] is [r, g, b, a] or, when animated, keyframes whose "s" is one; alpha stays.
private fun withRgb(owner: JsonObject, key: String, rgb: List<JsonPrimitive>): JsonObject {
    // A missing key leaves the owner unchanged.
    val value = owner[key]?.jsonArray ?: return owner
    // A static colour such as [0,0,0,0.5] becomes the new r, g, b followed by whatever came after
    // the first three values, so alpha is kept; otherwise each element is taken as a keyframe
    // object whose "s" is recoloured the same way.
    val recolored = if (value.firstOrNull() is JsonPrimitive) rgb + value.drop(3) else value.map { withRgb(it.jsonObject, "s", rgb) }
    return JsonObject(owner + (key to JsonArray(recolored)))
}
