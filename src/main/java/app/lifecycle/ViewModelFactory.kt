package app.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.navigation.NavGraphs
import kotlin.reflect.KClass
import ui.input.StringResources

internal object ViewModelFactory : ViewModelProvider.Factory {
    /**
     * The KClass is converted to a Java class before NavGraphs builds the model; the unchecked
     * cast assumes NavGraphs returns an instance of the requested type.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T = NavGraphs.createViewModel(StringResources.toJavaClass(modelClass)) as T
}
