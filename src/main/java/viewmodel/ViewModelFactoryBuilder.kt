/*
 * Collects initializers in the order they are added and hands them to a new ViewModelFactory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import functional.UnaryFunction
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {
    private val initializers: MutableList<ViewModelInitializer<*>> = mutableListOf()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: UnaryFunction<CreationExtras, T>) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // Copies the list into an array, so initializers added after build do not reach this
        // factory.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
