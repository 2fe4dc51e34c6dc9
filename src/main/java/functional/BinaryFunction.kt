/*
 * Two-argument function interface; a lambda can implement it directly.
 */
package functional

fun interface BinaryFunction<P1, P2, R> {
    fun invoke(first: P1, second: P2): R
}
