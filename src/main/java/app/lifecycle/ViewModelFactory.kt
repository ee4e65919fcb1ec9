@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.internal.JvmViewModelProviders
import kotlin.reflect.KClass

internal object ViewModelFactory : ViewModelProvider.Factory {
    /**
     * The KClass is converted to a Java class before JvmViewModelProviders builds the model.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T = JvmViewModelProviders.createViewModel(modelClass.java)
}
