/*
 * Carries an icon fetch result: optional animation data and an optional error, both null by
 * default.
 */
package dev.telneno.icontree.compose

import androidx.compose.runtime.Immutable
import dev.telneno.icontree.core.IconData
import dev.telneno.icontree.core.IconTreeError

@Immutable
internal class IconFetchState(
    val animation: IconData? = null,
    val error: IconTreeError? = null,
) {
    /**
     * Depends only on animation; error is ignored.
     */
    val isReady: Boolean
        get() = animation != null
}
