/*
 * Holds an opaque RGB colour as three floats from 0 to 1 and builds one from a six-digit hex
 * string, reporting bad input as a failed Result instead of throwing.
 */
package dev.telneno.icontree.core

/** An opaque colour, each channel from 0 to 1; equal by value, so it can key `remember`. */
public data class IconColor(val red: Float, val green: Float, val blue: Float) {
    public companion object {
        public val BLACK: IconColor = IconColor(0f, 0f, 0f)

        private val HEX = Regex("#[0-9a-fA-F]{6}")

        /** Parses "#RRGGBB" in either case; anything else, null included, is a failure. */
        public fun parseSafe(hex: String?): Result<IconColor> = runCatching {
            // The regex must match the whole string, so "#fff", "", "#ff800g" and null all stop
            // here, and runCatching turns the require into a failure.
            require(hex != null && HEX.matches(hex)) { "not a #RRGGBB colour: $hex" }
            val rgb = hex.substring(1).toInt(16)
            // For "#ff8000", rgb is 0xFF8000: the top byte gives 255/255 = 1.0, the middle
            // 128/255, and the low byte 0.
            IconColor((rgb shr 16 and 0xFF) / 255f, (rgb shr 8 and 0xFF) / 255f, (rgb and 0xFF) / 255f)
        }
    }
}
