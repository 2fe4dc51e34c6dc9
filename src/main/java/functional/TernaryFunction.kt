package functional

/**
 * Represents a function with three arguments.
 */
fun interface TernaryFunction<in P1, in P2, in P3, out R> {

    /**
     * Invokes the function with the specified arguments.
     */
    fun invoke(p1: P1, p2: P2, p3: P3): R

}
