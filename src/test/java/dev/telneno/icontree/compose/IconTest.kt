package dev.telneno.icontree.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import dev.telneno.icontree.core.IconColor
import dev.telneno.icontree.core.IconTreeError
import dev.telneno.icontree.core.stubs
import dev.telneno.icontree.core.treeAt
import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.frame() = onRoot().captureToImage().toPixelMap()

// The dot icon, 100 dp on a 1 dp-per-pixel test screen, starts at (25, 50) and ends at (75, 50).
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.awaitDot(color: Color) = waitUntil(timeoutMillis = 5_000) { frame()[25, 50] == color }

@OptIn(ExperimentalTestApi::class)
class IconTest {
    @Test
    fun showsTheIconInItsColourAndFetchesAgainForANewColour() = runComposeUiTest {
        var color by mutableStateOf("#ff0000")
        setContent { Icon("dot", 100.dp, color, iconTree = stubs) }
        awaitDot(Color.Red)
        color = "#00ff00"
        awaitDot(Color.Green)
    }

    @Test
    fun aColourThatFailsToParseFallsBackToBlack() = runComposeUiTest {
        setContent { Icon("dot", 100.dp, "blue", iconTree = stubs) }
        awaitDot(Color.Black)
    }

    @Test
    fun aFailedFetchKeepsAnEmptyBoxAndAnError() = runComposeUiTest {
        val broken = createTempDirectory().toFile().also { File(it, "dot.json").writeText("not json") }
        val brokenTree = treeAt(broken)
        lateinit var missing: IconFetchState
        lateinit var unparsed: IconFetchState
        setContent {
            Icon("missing", 40.dp, modifier = Modifier.testTag("icon"), iconTree = stubs)
            missing = rememberIconState("missing", IconColor.BLACK, stubs)
            unparsed = rememberIconState("dot", IconColor.BLACK, brokenTree)
        }
        waitUntil { missing.error != null && unparsed.error != null }
        onNodeWithTag("icon").assertWidthIsEqualTo(40.dp).assertHeightIsEqualTo(40.dp)
        assertTrue(missing.error is IconTreeError.NetworkError)
        assertEquals("unknown failure", unparsed.error?.message)
    }
}
