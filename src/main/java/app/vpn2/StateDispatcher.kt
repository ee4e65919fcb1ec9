/*
 * Runs one callback chosen by state. Idle runs onIdle, Loading or Ready runs onLoading, and
 * Failure runs onError. ErrorMessage does nothing, while null or any other value throws. It always
 * returns Unit.
 */
package app.vpn2

import app.settings.model.ErrorHolder
import app.settings.model.ErrorMessage
import app.settings.model.Failure
import app.settings.model.Idle
import app.settings.model.Loading
import app.settings.model.Ready

class StateDispatcher(val state: ErrorHolder?, val onIdle: () -> Unit, val onLoading: () -> Unit, val onError: () -> Unit) : () -> Any? {
    override fun invoke(): Any? {
        when (state) {
            Idle -> onIdle.invoke()
            Loading, is Ready -> onLoading.invoke()
            is Failure -> onError.invoke()
            is ErrorMessage -> {}
            else -> throw NoWhenBranchMatchedException()
        }
        return Unit
    }
}
