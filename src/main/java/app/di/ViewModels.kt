/*
 * Maps each view model class to a provider that builds a new instance from the singleton
 * component's objects on every get(). The update base URL is read from a system property; when it
 * is unset or blank, the update view model gets no manager.
 */
@file:JvmName("ViewModels")

package app.di

import androidx.lifecycle.ViewModel
import app.apps.AppViewModel
import app.diagnostics.DiagnosticsReport
import app.diagnostics.DiagnosticsViewModel
import app.diagnostics.Reporter
import app.settings2.VpnStateHolder
import app.traffic.ServerLoadParser
import app.traffic.TrafficLogger
import app.traffic.TrafficStatsParser
import app.ui.screens.UpdateViewModel
import app.update.UpdateConfig
import app.update.UpdateManager
import app.vpn.ui.RootViewModel
import app.vpn2.VpnViewModel
import javax.inject.Provider
import kotlinx.coroutines.flow.map
import vpn.setup.SetupViewModel

/** The system property that points the update check at its server. */
const val UPDATE_BASE_URL_PROPERTY = "valdero.update.baseUrl"

/** One provider for each view model that screens ask Hilt for. */
fun viewModelProviders(c: ApplicationComponent?): Map<Class<*>, Provider<ViewModel>> {
    // Lazy, so the component is dereferenced only when a provider first runs; this lets a map
    // built with null still be used for its keys.
    val app by lazy { c!! }
    val logger by lazy { app.loggerProvider.get() }
    val settings by lazy { app.groupRepositoryProvider.get() }
    // A function rather than a value, so each call builds a new report with the current connection
    // manager.
    fun report() = DiagnosticsReport(app.appContext, logger, settings, app.vpnManagerProvider.get())
    // None of these providers caches anything, so two get() calls give two separate view models.
    return mapOf(
        RootViewModel::class.java to Provider { RootViewModel(settings, app.vpnManagerProvider.get()) },
        SetupViewModel::class.java to Provider { SetupViewModel(app.credentialStoreProvider.get(), settings, app.vpnManagerProvider.get()) },
        VpnViewModel::class.java to Provider {
            VpnViewModel(app.vpnManagerProvider.get(), settings, app.credentialStoreProvider.get(),
                TrafficStatsParser(logger), TrafficLogger(logger), ServerLoadParser(logger))
        },
        UpdateViewModel::class.java to Provider { UpdateViewModel(updateManager(app), settings.groups.map { it.checkUpdates }) },
        VpnStateHolder::class.java to Provider { VpnStateHolder(app.appContext, settings, app.credentialStoreProvider.get()) },
        AppViewModel::class.java to Provider { AppViewModel(app.appInventoryProvider.get(), settings, app.vpnManagerProvider.get()) },
        DiagnosticsViewModel::class.java to Provider { report().let { DiagnosticsViewModel(logger, it, Reporter(it)) } },
    )
}

/** The update manager for the configured server; none while no server is set. */
fun updateManager(app: ApplicationComponent): UpdateManager? {
    // Read again on each call, so a property set after startup still takes effect; a blank value
    // counts as unset.
    val base = System.getProperty(UPDATE_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: return null
    return UpdateManager.init(app.appContext, UpdateConfig.forInstalledApp(app.appContext, base))
}
