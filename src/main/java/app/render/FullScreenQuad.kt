/*
 * Draws a quad covering all of clip space, from -1 to 1 on both axes, as a four-vertex triangle
 * strip.
 */
package app.render

import android.opengl.GLES20
import com.otaliastudios.opengl.core.Egloo
import com.otaliastudios.opengl.extensions.floatBufferOf
import java.nio.Buffer
import java.nio.FloatBuffer

open class FullScreenQuad : BoundedVertexShape() {

  /**
   * clear() after put resets position to 0 and the limit to capacity, so vertexCount is 8 / 2 = 4.
   */
  override val buffer: FloatBuffer = floatBufferOf(QUAD_VERTICES.size).apply {
    put(QUAD_VERTICES)
    (this as Buffer).clear()
  }

  override fun draw() {
    Egloo.checkGlError("glDrawArrays start")
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    Egloo.checkGlError("glDrawArrays end")
  }
  private companion object {
    @Deprecated("")
    private val QUAD_VERTICES = floatArrayOf(
        -1f, -1f, // left bottom
        1f, -1f, // right bottom
        -1f,  1f, // left top
        1f,  1f  // right top
    )
  }
}
