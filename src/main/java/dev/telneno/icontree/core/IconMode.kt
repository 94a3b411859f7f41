package dev.telneno.icontree.core

/** How an icon plays: on its first frame only, over and over, once a click, or once each time the pointer enters. */
public enum class IconMode { STATIC, LOOP, ON_CLICK, HOVER }
