/*
 * Drives the Icon composable in Compose UI tests against the stub icons, judging frames by single
 * pixels on row 50, where the dot moves from x = 25 to x = 75. The helpers show the dot, wait up
 * to five seconds for its first frame, then freeze the test clock so each mode's playback can be
 * stepped with advanceTimeBy. The tests cover colour changes, the colour fallback, fetch failures
 * and the timing of each IconMode.
 */
@file:OptIn(ExperimentalTestApi::class)

package dev.telneno.icontree.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import dev.telneno.icontree.core.IconColor
import dev.telneno.icontree.core.IconMode
import dev.telneno.icontree.core.IconTreeError
import dev.telneno.icontree.core.stubs
import dev.telneno.icontree.core.treeAt
import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Captures the whole root as a pixel map so single pixels can be compared with exact colours.
 */
private fun ComposeUiTest.frame() = onRoot().captureToImage().toPixelMap()

// The dot icon, 100 dp on a 1 dp-per-pixel test screen, starts at (25, 50) and ends at (75, 50).
private fun ComposeUiTest.awaitDot(color: Color) = waitUntil(timeoutMillis = 5_000) { frame()[25, 50] == color }

// Shows the black dot in [mode], waits for its first frame and stops the clock there.
private fun ComposeUiTest.showDot(mode: IconMode, resetAfterPlay: Boolean = true, onClick: () -> Unit = {}) {
    setContent { Icon("dot", 100.dp, mode = mode, onClick = onClick, resetAfterPlay = resetAfterPlay, modifier = Modifier.testTag("icon"), iconTree = stubs) }
    awaitDot(Color.Black)
    // With autoAdvance off, animation time moves only when a test advances mainClock, so frame
    // positions are deterministic.
    mainClock.autoAdvance = false
}

// Whether the dot covers (x, 50): x = 25 on the first frame, 50 mid-play, 75 on the last.
private fun ComposeUiTest.dotAt(x: Int) = frame()[x, 50] == Color.Black

class IconTest {
    @Test
    fun showsTheIconInItsColourAndFetchesAgainForANewColour() = runComposeUiTest {
        // Holding the colour in state makes the change recompose the Icon, and the second wait
        // passes only once the dot turns green.
        var color by mutableStateOf("#ff0000")
        setContent { Icon("dot", 100.dp, color, iconTree = stubs) }
        awaitDot(Color.Red)
        color = "#00ff00"
        awaitDot(Color.Green)
    }

    @Test
    fun aColourThatFailsToParseFallsBackToBlack() = runComposeUiTest {
        // "blue" is not #RRGGBB, so the dot is expected in black.
        setContent { Icon("dot", 100.dp, "blue", iconTree = stubs) }
        awaitDot(Color.Black)
    }

    @Test
    fun aFailedFetchKeepsAnEmptyBoxAndAnError() = runComposeUiTest {
        // The directory holds a dot.json that is not JSON, so reading succeeds but parsing fails.
        val brokenTree = treeAt(createTempDirectory().toFile().also { File(it, "dot.json").writeText("not json") })
        lateinit var missing: IconFetchState
        lateinit var unparsed: IconFetchState
        setContent {
            Icon("missing", 40.dp, modifier = Modifier.testTag("icon"), iconTree = stubs)
            missing = rememberIconState("missing", IconColor.BLACK, stubs)
            unparsed = rememberIconState("dot", IconColor.BLACK, brokenTree)
        }
        // Both states must hold an error before the checks; the failed Icon must still fill its 40
        // dp square.
        waitUntil { missing.error != null && unparsed.error != null }
        onNodeWithTag("icon").assertWidthIsEqualTo(40.dp).assertHeightIsEqualTo(40.dp)
        assertTrue(missing.error is IconTreeError.NetworkError)
        // The parse failure is not an IconTreeException, and the expected message is "unknown
        // failure" rather than the parser's text.
        assertEquals("unknown failure", unparsed.error?.message)
    }

    @Test
    fun staticStaysOnItsFirstFrame() = runComposeUiTest {
        showDot(IconMode.STATIC)
        // Neither a click nor hovering starts a STATIC icon: after 500 ms the dot is still at x =
        // 25 and not at 50.
        onNodeWithTag("icon").performClick().performMouseInput { moveTo(center) }
        mainClock.advanceTimeBy(500)
        assertTrue(dotAt(25) && !dotAt(50))
    }

    @Test
    fun loopShowsDifferentFramesOverTime() {
        // ImageComposeScene renders at chosen nanosecond times, so LOOP can be sampled at two
        // instants without a test clock.
        val scene = ImageComposeScene(100, 100) { Icon("dot", 100.dp, mode = IconMode.LOOP, iconTree = stubs) }
        fun frame(nanos: Long) = scene.render(nanos).toComposeImageBitmap().toPixelMap()
        // The fetch runs on its own thread: render until the icon shows, 5 s at most.
        val start = (0L..5_000_000_000L step 10_000_000).first { Thread.sleep(10); frame(it)[25, 50] == Color.Black }
        // Frames 250 ms and 500 ms after the icon first shows must differ in at least one pixel.
        assertFalse(frame(start + 250_000_000).buffer.contentEquals(frame(start + 500_000_000).buffer))
    }

    @Test
    fun onClickPlaysOnceThenResetsOrStaysOnTheLastFrame() {
        // Each reset value runs in its own fresh test.
        for (reset in listOf(true, false)) runComposeUiTest {
            var clicks = 0
            showDot(IconMode.ON_CLICK, reset) { clicks++ }
            onNodeWithTag("icon").performClick()
            // At 500 ms the dot is mid-play at x = 50; 2 s later play has ended, so with reset it
            // is back at 25 and without it stays at 75, and the one click calls onClick exactly
            // once.
            mainClock.advanceTimeBy(500)
            assertTrue(dotAt(50))
            mainClock.advanceTimeBy(2_000)
            assertEquals(reset, dotAt(25))
            assertEquals(!reset, dotAt(75))
            assertEquals(1, clicks)
        }
    }

    @Test
    fun hoverPlaysWhenThePointerEntersAndGoesOnWhenItLeaves() = runComposeUiTest {
        showDot(IconMode.HOVER)
        onNodeWithTag("icon").performMouseInput { moveTo(center) }
        // 300 ms after the pointer enters, the dot is midway; leaving does not stop it, and 400 ms
        // more bring it to its last frame at x = 75.
        mainClock.advanceTimeBy(300)
        assertTrue(dotAt(50))
        onNodeWithTag("icon").performMouseInput { exit() }
        mainClock.advanceTimeBy(400)
        assertTrue(dotAt(75))
    }
}
