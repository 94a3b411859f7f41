/*
 * Tests IconColor parsing and IconTree fetching against icon files on disk, read through file:
 * URLs so no server is needed. treeAt builds a tree over a directory, and stubs points at
 * stubs/icons, which the Compose tests use too.
 */
package dev.telneno.icontree.core

import java.io.File
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

internal fun treeAt(dir: File) = IconTree("file:${dir.absolutePath}")

internal val stubs = treeAt(File("stubs/icons"))

class IconTreeTest {
    @Test
    fun parseSafeTakesOnlyRrggbb() {
        // The middle byte 0x80 gives 128/255, so channels are scaled by 255 and not rounded.
        assertEquals(IconColor(1f, 128 / 255f, 0f), IconColor.parseSafe("#ff8000").getOrThrow())
        assertEquals(IconColor.parseSafe("#ff8000"), IconColor.parseSafe("#FF8000"))
        for (bad in listOf("blue", "", "#fff", "#ff800g", null)) assertTrue(bad, IconColor.parseSafe(bad).isFailure)
    }

    @Test
    fun recoloursFillAndStrokeKeepingAlpha() = runBlocking {
        for (id in listOf("dot", "ring")) {
            val json = stubs.fetchRecoloredIcon(id, "#ff0000").getOrThrow().animation.toString()
            // For "#ff0000" the colour becomes 1.0, 0.0, 0.0, while the alpha 1 stays as written
            // in the file.
            assertTrue(json, """"c":{"a":0,"k":[1.0,0.0,0.0,1]}""" in json)
        }
    }

    @Test
    fun recoloursAnimatedColoursAndReadsEachIdAndColourOnce() = runBlocking {
        val dir = createTempDirectory().toFile()
        val icon = File(dir, "fade.json").apply { writeText("""{"ty":"fl","c":{"k":[{"s":[0,0,0,1]},{"s":[0,0,0,0.5]}]}}""") }
        val tree = treeAt(dir)
        val first = tree.fetchRecoloredIcon("fade", "#0000ff").getOrThrow()
        assertEquals("""{"ty":"fl","c":{"k":[{"s":[0.0,0.0,1.0,1]},{"s":[0.0,0.0,1.0,0.5]}]}}""", first.animation.toString())
        // Deleting the file shows that a repeat fetch of the same id and colour comes from the
        // cache and returns the very same object, while a new colour must read the file and fails.
        icon.delete()
        assertSame(first, tree.fetchRecoloredIcon("fade", "#0000ff").getOrThrow())
        assertTrue(tree.fetchRecoloredIcon("fade", "#00ff00").isFailure)
    }

    @Test
    fun aMissingIdOrARefusedConnectionIsANetworkError() = runBlocking {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // A missing file and a refused HTTP connection must both come back as a NetworkError.
        for (tree in listOf(stubs, IconTree("http://localhost:$closedPort"))) {
            val failure = tree.fetchRecoloredIcon("missing", "#000000").exceptionOrNull()
            assertTrue((failure as IconTreeException).error is IconTreeError.NetworkError)
        }
    }
}
