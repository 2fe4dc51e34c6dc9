/*
 * Base for GL vertex shapes whose subclasses supply the float buffer, stride and draw call.
 */
package app.render

import com.otaliastudios.opengl.core.Egloo
import com.otaliastudios.opengl.core.GlViewportAware
import java.nio.FloatBuffer

abstract class VertexShape : GlViewportAware() {

  val vertexOffset: Int = 0

  val matrix: FloatArray = Egloo.IDENTITY_MATRIX.clone()

  abstract val stride: Int

  /**
   * Example: 8 floats with stride 2 give 4 vertices and a byteStride of 8 bytes.
   */
  open val vertexCount get() = buffer.limit() / stride

  open val byteStride get() = stride * 4

  abstract val buffer: FloatBuffer

  abstract fun draw()

}
