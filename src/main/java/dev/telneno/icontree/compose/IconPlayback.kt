package dev.telneno.icontree.compose

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent

import dev.telneno.icontree.core.IconMode

import io.github.alexzhirkevich.compottie.LottieComposition
import io.github.alexzhirkevich.compottie.rememberLottieAnimatable

/**
 * Progress is fixed per instance, so a new progress value needs a new instance.
 */
internal class IconPlayback(
    val progress: Float,
    val interactionModifier: Modifier,
)

/**
 * Applies an [IconMode]'s play-control rules to a Lottie render, returning the current progress and the
 * interaction [Modifier] to apply to the icon.
 *
 * Supports static, looping, click-to-play, and hover-to-play. One-shot modes optionally reset to the
 * first frame after a play request has completed.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun rememberIconPlayback(
    mode: IconMode,
    composition: LottieComposition,
    resetAfterPlay: Boolean,
    onClick: (() -> Unit)?,
): IconPlayback {
    val animatable = rememberLottieAnimatable()
    // Keyed on mode and composition, so switching either resets the count to zero and the icon
    // waits on its first frame again.
    var playRequest by remember(mode, composition) { mutableStateOf(0) }

    // Each increment of playRequest restarts this effect, cancelling any play in progress, so a
    // new click or hover always replays from the first frame.
    LaunchedEffect(composition, mode, playRequest, resetAfterPlay) {
        when (mode) {
            IconMode.STATIC, IconMode.ON_CLICK, IconMode.HOVER -> animatable.snapTo(composition, progress = 0f)
            // With Int.MAX_VALUE iterations this call does not return until the effect is
            // cancelled.
            IconMode.LOOP -> animatable.animate(composition, iterations = Int.MAX_VALUE)
        }
        if (mode == IconMode.STATIC || mode == IconMode.LOOP) return@LaunchedEffect
        // Nothing has been requested yet, so stay on the first frame.
        if (playRequest <= 0) return@LaunchedEffect
        animatable.animate(composition, iterations = 1)
        if (resetAfterPlay) animatable.snapTo(composition, progress = 0f)
    }

    val interactionModifier = Modifier
        .clickable(enabled = mode == IconMode.ON_CLICK) {
            onClick?.invoke()
            playRequest++
        }
        .onPointerEvent(PointerEventType.Enter) {
            // Only entry triggers a play; leaving the icon does not stop it.
            if (mode == IconMode.HOVER) playRequest++
        }

    return IconPlayback(
        progress = animatable.progress,
        interactionModifier = interactionModifier,
    )
}
