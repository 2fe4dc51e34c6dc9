/*
 * Maps a rect's two corners through a matrix, in place.
 */
package app.geometry

import android.graphics.Matrix
import android.graphics.RectF

fun RectF.mapRect(transform: Matrix) {
  val pointsBuffer = floatArrayOf(left, top, right, bottom)
  transform.mapPoints(pointsBuffer)
  with(pointsBuffer) {
    left = this[0]
    top = this[1]
    right = this[2]
    bottom = this[3]
  }
  // A flip can invert edges: left 0, right 10 becomes 0, -10, swapped to -10, 0.
  if (left > right) {
    val tmp = left
    left = right
    right = tmp
  }
  if (top > bottom) {
    val tmp = top
    top = bottom
    bottom = tmp
  }
}
