package dev.telneno.icontree.core

/** Why an icon could not be had. */
public sealed class IconTreeError(public val message: String) {
    /** The icon service could not be read: refused, unreachable, or no icon of that id. */
    public class NetworkError(message: String, public val cause: Throwable? = null) : IconTreeError(message)
}

/** The failure that carries an [IconTreeError] in a [Result]. */
public class IconTreeException(public val error: IconTreeError) : Exception(error.message)
