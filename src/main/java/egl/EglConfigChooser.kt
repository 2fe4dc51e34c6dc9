/*
 * Builds an EGL attribute list for an RGBA8888 window-and-pbuffer config and asks EGL14 for one
 * matching config, wrapping the raw result in EglConfig.
 */
package egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.util.Log
import eglcore.EglConfig
import eglcore.EglConstants
import eglcore.EglDisplay

internal open class EglConfigChooser {

    /**
     * The list is attribute/value pairs. When recordable is false, the recordable pair becomes
     * NONE, 0, and EGL stops reading at the first NONE.
     */
    fun buildAttributes(requestedVersion: Int, recordable: Boolean): IntArray {
        var renderableType: Int =  EglConstants.es2Bit()
        // The renderable type is a mask, so at version 3 or above the chosen config must support
        // both ES2 and ES3.
        if (requestedVersion >= 3) {
            renderableType = renderableType or EglConstants.es3Bit()
        }

        // Configure EGL for recordable and OpenGL ES 2.0, if requested
        return intArrayOf(
            EglConstants.redSize(), 8,
            EglConstants.greenSize(), 8,
            EglConstants.blueSize(), 8,
            EglConstants.alphaSize(), 8,
            EglConstants.surfaceTypeAttribute(), EglConstants.windowBit() or EglConstants.pbufferBit(),
            EglConstants.renderableTypeAttribute(),
            renderableType,
            if (recordable) EGL_RECORDABLE_ANDROID else EglConstants.none(), if (recordable) 1 else 0,
            EglConstants.none()
        )
    }

    fun chooseConfig(eglDisplay: EglDisplay, requestedVersion: Int, recordable: Boolean): EglConfig? {
        val attributes = buildAttributes(requestedVersion, recordable)
        var result: EglConfig? = null
        // Room for one entry only, so EGL reports at most its first match.
        val configs = arrayOfNulls<EglConfig>(1)
        val numConfigs = IntArray(1)
        val rawConfigs = arrayOfNulls<EGLConfig>(1)
        val found: Boolean = EGL14.eglChooseConfig(
            eglDisplay.handle(),
            attributes,
            0,
            rawConfigs,
            0,
            configs.size,
            numConfigs,
            0
        )

        if (found) {
            for (i in configs.indices) {
                val rawConfig = rawConfigs[i]
                configs[i] = rawConfig?.let { EglConfig(it) }
            }
        }

        if (!found) {
            Log.w(
                "EglConfigChooser",
                "Unable to find RGB8888 / $requestedVersion EGLConfig"
            )
            return result
        } else {
            // Still null when the call succeeds with zero matches, and that case logs no warning.
            return configs[0]
        }
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
