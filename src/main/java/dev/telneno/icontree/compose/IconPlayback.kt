package dev.telneno.icontree.compose

import androidx.compose.ui.Modifier

/**
 * Progress is fixed per instance, so a new progress value needs a new instance.
 */
internal class IconPlayback(
    val progress: Float,
    val interactionModifier: Modifier,
)
