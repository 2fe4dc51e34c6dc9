/*
 * Abstract base with private index fields starting at -1 and a four-int cache.
 */
package egl

internal abstract class EglConfigAttributes {
    private var currentIndex = -1
    private var previousIndex = -1
    private val cachedValues = IntArray(4)
}
