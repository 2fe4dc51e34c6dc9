package app.render

import android.opengl.GLES20
import egl.d_2
import java.nio.Buffer
import java.nio.FloatBuffer
import vf.f_2
import zf.a_2

open class FullScreenQuad : BoundedVertexShape() {

  /**
   * clear() moves the position back to 0 after put, so bounds and draws read from the first
   * vertex.
   */
  override val buffer: FloatBuffer = a_2.b(QUAD_VERTICES.size).apply {
    put(QUAD_VERTICES)
    (this as Buffer).clear()
  }

  override fun draw() {
    d_2.b("glDrawArrays start")
    // vertexCount is 8 floats / stride 2 = 4.
    GLES20.glDrawArrays(f_2.o(), 0, vertexCount);
    d_2.b("glDrawArrays end")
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
