package functional

/**
 * Represents a function with four arguments.
 */
interface QuaternaryFunction<in P1, in P2, in P3, in P4, out R>
