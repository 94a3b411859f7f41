/*
 * Opens a desktop window with one row of 64 dp icons; closing the window ends the application.
 */
package dev.telneno.icontree.example

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import dev.telneno.icontree.compose.Icon
import dev.telneno.icontree.core.IconMode

// The library's example: icons from IconTree.shared, one in each mode, one with a bad colour, one missing.
fun main() = application {
    Window(::exitApplication, title = "icontree") {
        Row {
            Icon("dot", 64.dp, "#1E88E5", IconMode.STATIC)
            Icon("ring", 64.dp, "#E53935", IconMode.LOOP)
            // The click handler only prints, and resetAfterPlay = false leaves this dot on its
            // last frame after each play.
            Icon("dot", 64.dp, "#43a047", IconMode.ON_CLICK, { println("clicked") }, resetAfterPlay = false)
            Icon("ring", 64.dp, "#8E24AA", IconMode.HOVER)
            // "blue" is not #RRGGBB, so this icon is expected to draw in black.
            Icon("dot", 64.dp, "blue", IconMode.LOOP)
            // No colour is given and the id has no icon, so only an empty 64 dp box is expected.
            Icon("missing", 64.dp)
        }
    }
}
