package dev.telneno.icontree.core

import kotlinx.serialization.json.JsonObject

/** A fetched icon: [animation] is its Lottie JSON. */
public class IconData(public val animation: JsonObject)
