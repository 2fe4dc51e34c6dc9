/*
 * Typed-key extras store; subclasses define lookup, and EmptyExtras answers null for every key.
 */
package viewmodel

abstract class ViewModelExtras {
    interface ExtraKey<T>

    val extras: MutableMap<ExtraKey<*>, Any?> = mutableMapOf()

    abstract fun <T> get2(key: ExtraKey<T>): T?

    object EmptyExtras : ViewModelExtras() {
        override fun <T> get2(key: ExtraKey<T>): T? = null
    }
}
