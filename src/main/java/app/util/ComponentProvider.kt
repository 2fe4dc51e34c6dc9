package app.util

/**
 * Holds one instance of T for the process, made by creator from the argument of the first call.
 * Later calls return that instance whatever argument they pass.
 */
open class ComponentProvider<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        synchronized(this) {
            return instance ?: creator(arg).also { instance = it }
        }
    }
}
