/*
 * Adds bounding-box computation to 2D vertex shapes, whose buffers store x, y pairs.
 */
package app.render

import android.graphics.RectF
import java.nio.Buffer
import kotlin.math.max
import kotlin.math.min

abstract class BoundedVertexShape : VertexShape() {

  final override val stride: Int = 2

  /**
   * Scans from the buffer's current position to its limit, then rewinds to position 0; an empty
   * range leaves the rect at plus or minus Float.MAX_VALUE.
   */
  fun computeBounds(rect: RectF) {
    var left = Float.MAX_VALUE
    var top = -Float.MAX_VALUE
    var right = -Float.MAX_VALUE
    var bottom = Float.MAX_VALUE
    var i = 0
    // Even positions hold x coordinates, odd positions hold y coordinates.
    while (buffer.hasRemaining()) {
      buffer.get().also {
        if (i % 2 == 0) {
          left = min(left, it)
          right = max(right, it)
        } else {
          top = max(top, it)
          bottom = min(bottom, it)
        }
      }
      i++
    }
    (buffer as Buffer).rewind()
    rect.set(left, top, right, bottom)
  }
}
