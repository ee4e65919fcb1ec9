/*
 * Turns a kind code and a receiver view model into a one-argument update callback. invoke casts
 * the argument to the type that kind expects and stores it, then returns Unit. Kind 0 passes a
 * group name to the VPN connection manager, and the other kinds each change one field of an app,
 * diagnostics or setup state.
 */
package app.vpn.ui

import app.apps.AppViewModel
import app.diagnostics.DiagnosticsViewModel
import app.settings.model.SplitTunnelMode as SettingsUpdate
import app.vpn2.VpnViewModel
import vpn.setup.SetupViewModel

class InputAction(
  val kind: Int,
  private val receiver: Any,
) : (Any?) -> Any {
  override fun invoke(arg0: Any?): Any {
    when (kind) {
      0 -> {
        val groupName = arg0 as String
        val manager = (receiver as VpnViewModel).connectionManager
        manager.logger.logInfo("VpnConnectionManager", "VPN group selected by user")
        manager.savedGroupName = groupName
        // The name is saved before completion, and complete runs only when a groupSelection
        // exists.
        manager.groupSelection?.complete(groupName)
      }
      2 -> {
        val settings = arg0 as SettingsUpdate
        val vm = receiver as AppViewModel
        // compareAndSet fails if another write replaced the state after it was read, so the copy
        // is rebuilt from the newer value until it succeeds.
        while (true) {
          val old = vm.mutableState.value
          if (vm.mutableState.compareAndSet(old, old.copy(mode = settings))) break
        }
        // The app list is refreshed only after the new mode is stored.
        vm.updateVisibleApps()
      }
      3 -> {
        val query = arg0 as String
        val vm = receiver as AppViewModel
        while (true) {
          val old = vm.mutableState.value
          if (vm.mutableState.compareAndSet(old, old.copy(query = query))) break
        }
      }
      4 -> {
        val enabled = arg0 as Boolean
        val vm = receiver as DiagnosticsViewModel
        // This is a plain read-then-write, with no retry if the state changes in between.
        vm.mutableState.value = vm.mutableState.value.copy(enabled = enabled)
      }
      5 -> {
        val logFile = arg0 as String
        val vm = receiver as DiagnosticsViewModel
        vm.mutableState.value = vm.mutableState.value.copy(logFile = logFile)
      }
      8 -> {
        val login = arg0 as String
        val vm = receiver as SetupViewModel
        while (true) {
          val old = vm.mutableState.value
          if (vm.mutableState.compareAndSet(old, old.copy(login = login))) break
        }
      }
      else -> {
        val password = arg0 as String
        val vm = receiver as SetupViewModel
        while (true) {
          val old = vm.mutableState.value
          if (vm.mutableState.compareAndSet(old, old.copy(password = password))) break
        }
      }
    }
    return Unit
  }
}
