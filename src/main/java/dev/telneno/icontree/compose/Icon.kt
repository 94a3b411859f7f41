package dev.telneno.icontree.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.telneno.icontree.core.IconColor
import dev.telneno.icontree.core.IconMode
import dev.telneno.icontree.core.IconTree
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter

/**
 * A composable that displays an icon identified by [id].
 *
 * @param id Identifier of the icon
 * @param size Display size of the icon
 * @param color Hex color string (e.g., "#FF5733"). Defaults to BLACK if invalid.
 * @param mode Animation mode
 * @param onClick Optional callback when the icon is clicked
 * @param resetAfterPlay Whether the animation resets after playing
 * @param modifier Modifier for the composable
 * @param iconTree The icon tree instance to use (defaults to shared instance)
 */
@Composable
public fun Icon(
    id: String,
    size: Dp = 24.dp,
    color: String? = "#000000",
    mode: IconMode? = IconMode.STATIC,
    onClick: (() -> Unit)? = null,
    resetAfterPlay: Boolean = true,
    modifier: Modifier = Modifier,
    iconTree: IconTree = IconTree.shared,
) {
    // A color that fails to parse falls back to black instead of failing the composable.
    val iconColor = IconColor.parseSafe(color).getOrElse { IconColor.BLACK }
    val renderState = rememberIconState(id, iconColor, iconTree)
    val animation = renderState.animation

    // Until the icon is loaded, an empty box of the same size holds the layout so nothing shifts
    // when it appears.
    if (animation == null) {
        Box(modifier.size(size))
        return
    }

    val composition = rememberLottieComposition {
        LottieCompositionSpec.JsonString(animation.animation.toString())
    }.value

    // The Lottie composition is built asynchronously from the JSON, so the same placeholder is
    // shown until it is available.
    if (composition == null) {
        Box(modifier.size(size))
        return
    }

    val playback = rememberIconPlayback(
        mode = mode ?: IconMode.STATIC,
        composition = composition,
        resetAfterPlay = resetAfterPlay,
        onClick = onClick,
    )

    // The painter keeps the first provider it is given, so one provider reads the newest playback.
    val currentPlayback = rememberUpdatedState(playback)
    val progressProvider = remember { { currentPlayback.value.progress } }

    Box(modifier.size(size)) {
        Image(
            painter = rememberLottiePainter(
                composition = composition,
                progress = progressProvider,
            ),
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .then(playback.interactionModifier),
        )
    }
}
