package ui.input

import android.view.KeyEvent

/**
 * Wrapper for native [KeyEvent].
 */
class KeyEventWrapper(val nativeKeyEvent: KeyEvent) {
    /**
     * Equality and hashing both delegate to the wrapped event, so wrappers of equal events match
     * as map keys.
     */
    override fun equals(other: Any?): Boolean {
        return other is KeyEventWrapper && nativeKeyEvent == other.nativeKeyEvent
    }

    override fun hashCode(): Int {
        return nativeKeyEvent.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
    }
}
