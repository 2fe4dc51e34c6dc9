/*
 * No-argument function interface producing a value; a lambda can implement it.
 */
package functional

fun interface NullaryFunction<R> {
    fun invoke(): R
}
