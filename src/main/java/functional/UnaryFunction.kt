/*
 * One-argument function interface; ViewModelInitializer stores one to build view models from
 * CreationExtras.
 */
package functional

fun interface UnaryFunction<in P1, out R> {
    fun invoke(arg: P1): R
}
