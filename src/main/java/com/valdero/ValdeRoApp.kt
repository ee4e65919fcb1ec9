/*
 * Serves as the application entry point. It pulls the logger and group repository out of the
 * Hilt-generated component by hand, logs a startup banner, then launches the startup coroutine in
 * the background. onCreate must call injectDependencies before touching logger or
 * settingsRepository, because both are lateinit and would throw if read first. The injected flag
 * stops a second injectDependencies call from fetching the providers again, but super.onCreate
 * still runs on every call.
 */
package com.valdero

import android.app.Application
import android.os.Build
import app.component.ApplicationContextSupplier
import app.di.ApplicationComponent
import app.di.GeneratedAppComponent
import app.di.StartupCoroutine
import app.logging.Logger
import app.settings.GroupRepository
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.UnsafeCasts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class ValdeRoApp : Application(), GeneratedComponentManagerHolder {
    /**
     * Guards injection so each provider is read at most once per instance.
     */
    var injected: Boolean = false

    /**
     * Both componentManager() and generatedComponent() delegate to this one manager, which is
     * built from this application's context supplier.
     */
    val componentManager: ApplicationComponentManager = ApplicationComponentManager(ApplicationContextSupplier(this))

    lateinit var logger: Logger

    lateinit var settingsRepository: GroupRepository

    // Fills the injected fields once, then runs the platform onCreate.
    fun injectDependencies(): Unit {
        if (!injected) {
            injected = true
            val component: GeneratedAppComponent = componentManager.generatedComponent() as GeneratedAppComponent
            val app: ValdeRoApp = UnsafeCasts.unsafeCast(this)
            val appComponent: ApplicationComponent = component as ApplicationComponent
            // The provided instances stay in these fields for the rest of the application's life.
            app.logger = appComponent.loggerProvider.get() as Logger
            app.settingsRepository = appComponent.groupRepositoryProvider.get() as GroupRepository
        }
        // Sits outside the guard, so the platform Application.onCreate runs even when injection
        // was already done.
        super.onCreate()
    }

    override fun componentManager(): GeneratedComponentManager<*> {
        return componentManager
    }

    override fun generatedComponent(): Any {
        return componentManager.generatedComponent()
    }

    override fun onCreate(): Unit {
        injectDependencies()
        logger.logInfo("App", "ValdeRo 1.0.54 (code 55) started; Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}); ABI ${android.os.Build.SUPPORTED_ABIS.getOrNull(0)}")
        // SupervisorJob keeps a failing child from cancelling the scope. The scope is not kept in
        // a field, and Dispatchers.Default lets onCreate return without waiting for the startup
        // work.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            StartupCoroutine(settingsRepository)
        }
    }
}
