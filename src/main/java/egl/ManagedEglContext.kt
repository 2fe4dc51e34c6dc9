/*
 * Wraps a raw EGL context as an EglResource that is closed on release() or when finalized.
 */
package egl

import android.opengl.EGLContext
import eglcore.EglContextHandle

internal class ManagedEglContext(
    eglContext: EGLContext,
    contextVersion: Int
) : EglResource(EglContextHandle(eglContext), contextVersion) {

    protected fun finalize() {
        release()
    }

    fun release() {
        super.close()
    }

    companion object
}
