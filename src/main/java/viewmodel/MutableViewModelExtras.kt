/*
 * Writable extras: starts as a copy of the given extras' map, and put2 then adds or overwrites
 * entries.
 */
package viewmodel

class MutableViewModelExtras constructor(
    initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras,
) : ViewModelExtras() {

    init {
        extras.putAll(initialExtras.extras)
    }

    override fun <T> get2(key: ExtraKey<T>): T? = extras[key] as T?

    fun <T> put2(key: ExtraKey<T>, value: T) {
        extras[key] = value
    }
}
