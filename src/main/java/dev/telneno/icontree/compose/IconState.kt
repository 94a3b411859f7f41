/*
 * Loads a recolored icon through IconTree and exposes the outcome to Compose as an IconFetchState.
 * The color becomes a hex key, the fetch runs in an effect keyed on id, color and tree, and
 * success or failure is written to two state values that the returned object mirrors.
 */
package dev.telneno.icontree.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import dev.telneno.icontree.core.IconColor
import dev.telneno.icontree.core.IconData
import dev.telneno.icontree.core.IconTree
import dev.telneno.icontree.core.IconTreeError
import dev.telneno.icontree.core.IconTreeException

@Composable
internal fun rememberIconState(
    id: String,
    color: IconColor,
    iconTree: IconTree,
): IconFetchState {
    var animation by remember(id, color) { mutableStateOf<IconData?>(null) }
    var error by remember(id, color) { mutableStateOf<IconTreeError?>(null) }

    LaunchedEffect(id, color, iconTree) {
        // Reset here because a new iconTree relaunches the effect without recreating the
        // remembered state, which would otherwise keep showing the old result.
        animation = null
        error = null
        iconTree.fetchRecoloredIcon(id, color.toCacheKey())
            .onSuccess { animation = it }
            .onFailure {
                // Throwables other than IconTreeException become NetworkError, keeping the
                // original as cause.
                error = (it as? IconTreeException)?.error
                    ?: IconTreeError.NetworkError("unknown failure", cause = it)
            }
    }

    return remember(animation, error) { IconFetchState(animation, error) }
}

// Formats the color as "#rrggbb" for use as a cache key.
private fun IconColor.toCacheKey(): String = buildString {
    append('#')
    append(red.channelHex())
    append(green.channelHex())
    append(blue.channelHex())
}

/**
 * For example, 0.5 gives 127, which is "7f", and 0.02 gives 5, which is padded to "05".
 */
private fun Float.channelHex(): String = (this * 255f).toInt().toString(16).padStart(2, '0')
