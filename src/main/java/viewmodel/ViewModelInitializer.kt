/*
 * Pairs a view model's Java class with the function that builds it from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import functional.UnaryFunction

class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: UnaryFunction<CreationExtras, T>,
)
