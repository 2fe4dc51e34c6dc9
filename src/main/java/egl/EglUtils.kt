/*
 * Runs the block with this surface current, then makes nothing current.
 */
package egl

import com.otaliastudios.opengl.surface.EglSurface

internal fun EglSurface.runCurrent(block: () -> Unit) {
    this.makeCurrent()
    block()
    this.makeNothingCurrent()
}
