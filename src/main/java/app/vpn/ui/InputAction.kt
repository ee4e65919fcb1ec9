package app.vpn.ui

import android.view.FocusFinder
import android.view.KeyCharacterMap
import app.apps.AppViewModel
import app.diagnostics.DiagnosticsViewModel
import app.settings.model.SplitTunnelMode as SettingsUpdate
import app.vpn2.VpnViewModel
import app.tunnel.EditingBuffer
import focus.FocusDirection
import focus.FocusDirections
import graphics.BlendModeDefault
import helpers.NavGraphs
import ui.input.KeyEventWrapper
import ui.input.StringResources
import keyfilter.KeyEventFilter
import keyinput.KeyPressAction
import keyinput.KeyboardInputHandler
import kotlin.jvm.internal.Ref
import shape.clip.ClipContainerView
import textfield.TextCommit
import textrange.TextRanges
import vpn.setup.SetupViewModel

class InputAction(
  val kind: Int,
  private val receiver: Any,
) : (Any?) -> Any {
  /**
   * Each kind casts its argument and receiver to fixed types, so a mismatched pair fails with a
   * ClassCastException.
   */
  override fun invoke(arg0: Any?): Any {
    when (kind) {
      0 -> {
        val groupName = arg0 as String
        val manager = (receiver as VpnViewModel).connectionManager
        manager.logger.logInfo("VpnConnectionManager", "VPN group selected by user")
        manager.savedGroupName = groupName
        // Completes any pending group selection; when nothing is waiting, only the saved name
        // changes.
        manager.groupSelection?.complete(groupName)
      }
      1 -> {
        val event = (arg0 as KeyEventWrapper).keyEvent
        val handler = receiver as KeyboardInputHandler
        val s: TextCommit? =
          run {
            // Only key-down events (action 0) that carry a printable character can produce
            // committed text.
            if (event.action == 0 && !Character.isISOControl(event.unicodeChar)) {
              val deadKeys = handler.deadKeyState
              var unicode: Int? = event.unicodeChar
              // A set high bit marks a dead key that combines with the next character.
              when {
                (event.unicodeChar and 0x8000_0000.toInt()) != 0 -> {
                  // The marker bit is cleared and the accent is stored, so nothing is committed
                  // until the next key arrives.
                  deadKeys.pending = event.unicodeChar and 0x7fff_ffff
                  unicode = null
                }
                deadKeys.pending != null -> {
                  val pending = deadKeys.pending as Int
                  deadKeys.pending = null
                  // A result of 0 means the pair does not combine, so the plain character is used
                  // and the accent is dropped.
                  var combined: Int? = KeyCharacterMap.getDeadChar(pending, event.unicodeChar)
                  if (combined == 0) {
                    combined = null
                  }

                  if (combined == null) {
                    combined = event.unicodeChar
                  }

                  unicode = combined
                }
              }

              val combined: Int? = unicode
              if (combined != null) {
                val s = StringBuilder().appendCodePoint(combined.toInt()).toString()
                return@run TextCommit(s, 1)
              }

            }
            null
          }

        val ic = handler.composingState
        val enabled = handler.enabled
        var handled = false
        // Printable text takes priority; key commands are only looked up when no character was
        // produced.
        when {
          s != null -> {
            // When the field is disabled, typed text is left unhandled so the event can pass on.
            if (enabled) {
              handler.applyEdits(NavGraphs.toEdits(s))
              ic.composingText = null
              handled = true
            }
          }

          KeyEventFilter
            .matches(StringResources.toKeyEvent(event), 2) -> {
            val map = handler.keyMap
            val action = map.map(event)
            // A mapped action of 0 means the key has no command.
            if (action != 0) {
              // Commands that change the text only run while the field is enabled.
              val editsText =
                when (action) {
                  in 1..17, in 26..43 -> false
                  in 18..25, in 44..48 -> true
                  else -> throw NullPointerException()
                }
              // Commands that only move the caret or selection still run in a disabled field.
              if (!editsText || enabled) {
                val consumed = Ref.BooleanRef()
                consumed.element = true
                val keyPress =
                  KeyPressAction(
                    action,
                    handler,
                    consumed,
                  )
                val session = handler.sessionHolder.current()
                val state = handler.fieldState
                val selection = handler.selectionState
                val buffer =
                  EditingBuffer(
                    state,
                    selection,
                    session,
                    ic,
                  )
                keyPress.invoke(buffer)
                // State is only pushed when the selection or composition actually moved, which
                // avoids redundant updates.
                if (!TextRanges.isSameRange(buffer.selection, state.selection) || buffer.composition != state.composition) {
                  val newSelection = buffer.selection
                  val newComposition = buffer.composition
                  val newState = state.copyWith(newComposition, newSelection)
                  handler.onStateChange(newState)
                }
                handler.imeSession?.dirty = true
                // The command can clear this flag to report that the key was not used.
                handled = consumed.element
              }
            }
          }

        }

        return handled
      }
      2 -> {
        val settings = arg0 as SettingsUpdate
        val vm = receiver as AppViewModel
        // Compare-and-set retry loop: a concurrent update forces a fresh read, so no write is
        // lost.
        while (true) {
          val old = vm.mutableState.value
          if (vm.mutableState.compareAndSet(old, old.copy(mode = settings))) break
        }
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
        // A plain read and write, so it is not atomic, unlike the compare-and-set loops above.
        vm.mutableState.value = vm.mutableState.value.copy(enabled = enabled)
      }
      5 -> {
        val logFile = arg0 as String
        val vm = receiver as DiagnosticsViewModel
        vm.mutableState.value = vm.mutableState.value.copy(logFile = logFile)
      }
      6 -> {
        val listener = arg0 as () -> Unit
        val container = receiver as ClipContainerView
        // Skipping a listener that is already present keeps it from being called twice.
        if (!container.listeners.contains(listener)) {
          container.listeners.add(listener)
        }
      }
      7 -> {
        val direction = (arg0 as FocusDirection).value
        val container = receiver as ClipContainerView
        val handled =
          when {
            // Directions 7 and 8 are never handled here, so the result is false and focus leaves
            // the container.
            FocusDirection.isOneOf(direction, 7) || FocusDirection.isOneOf(direction, 8) -> false
            else -> {
              val roleOrThis = FocusDirections.toInt(direction) ?: error("Invalid focus direction")
              // When the container reports focus bounds, the search starts from that rectangle;
              // otherwise it starts from the currently focused view.
              val bounds = container.focusBounds()?.let { BlendModeDefault.toRect(it) }
              val nextView =
                if (bounds == null) {
                  FocusFinder.getInstance().findNextFocus(container, container.findFocus(), roleOrThis)
                } else {
                  FocusFinder.getInstance().findNextFocusFromRect(container, bounds, roleOrThis)
                }
              nextView != null && FocusDirections.isValidCandidate(nextView, roleOrThis, bounds)
            }
          }

        return handled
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
