/*
 * Keeps a flat float buffer whose length is the product of the shape's dimensions, and lets the
 * shape be replaced later without discarding the leading values.
 */
package app.tensor

import kotlin.math.min

class Tensor(shape: IntArray) {

    companion object {

        /**
         * Multiplies every dimension, so [2, 3, 4] gives 24. An empty shape throws instead of
         * giving 1.
         */
        private fun product(shape: IntArray): Int {
            if (shape.isEmpty()) {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }
            var result = shape[0]
            for (i in 1..shape.lastIndex) {
                result *= shape[i]
            }
            return result
        }
    }

    private var shape = shape
    private var size = product(shape)
    private var data = FloatArray(size)

    fun getDimension(i: Int): Int {
        return shape[i]
    }

    fun rank(): Int {
        return shape.size
    }

    // Keeps as much of the old data as fits into the new shape
    fun reshape(shape: IntArray) {
        this.shape = shape
        val newSize = product(shape)
        val newData = FloatArray(newSize)
        // Copies the first min(old, new) floats in flat order. Shrinking [2, 3] to [2, 2] keeps
        // indices 0 to 3, and growing leaves the new tail at zero.
        System.arraycopy(data, 0, newData, 0, min(size, newSize))
        data = newData
        size = newSize
    }

    /**
     * Returns the backing array itself, so writes through it change the tensor until a reshape
     * replaces the array.
     */
    fun getData(): FloatArray {
        return data
    }
}
