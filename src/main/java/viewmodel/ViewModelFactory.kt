/*
 * Creates a view model by scanning the registered initializers for one whose class equals the
 * requested class exactly, so a subclass or superclass does not match.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var result: ViewModel? = null
        // The loop does not stop at a match: every matching initializer runs and the last one's
        // result is returned.
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                result = initializer.initializer.invoke(extras)
            }
        }

        return (
            result as? T
                ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
            )
    }
}
