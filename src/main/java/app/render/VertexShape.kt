package app.render

import egl.d_2
import egl.g_2
import java.nio.FloatBuffer

abstract class VertexShape : g_2() {

  val vertexOffset: Int = 0

  val matrix: FloatArray = vf.g_2.c(d_2.b)

  abstract val stride: Int

  /**
   * Counts floats per vertex: 8 floats with stride 2 give 4 vertices.
   */
  open val vertexCount get() = buffer.limit() / stride

  /**
   * Four bytes per float.
   */
  open val byteStride get() = stride * 4

  abstract val buffer: FloatBuffer

  abstract fun draw()

}
