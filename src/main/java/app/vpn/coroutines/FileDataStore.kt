/*
 * Reads preferences from one okio file through the preferences serializer and returns the
 * serializer's default when the file is missing. Once close has been called, every later read
 * fails the check with IllegalStateException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vpn.coroutines

import okio.FileSystem
import okio.Path
import androidx.datastore.preferences.core.Preferences as PrefsData
import androidx.datastore.preferences.core.PreferencesSerializer as PrefsSerializer
import androidx.datastore.core.Closeable as DataReader
import okio.buffer as createStreamWrapper
import java.io.FileNotFoundException

open class FileDataStore(private val fileSystem: FileSystem, private val path: Path) : DataReader {
    private val serializer = PrefsSerializer
    private val closeState = CloseState()

    open suspend fun readInternal(): PrefsData {
        check(!closeState.closed.get()) { "This scope has already been closed." }
        try {
            fileSystem.source(path).createStreamWrapper().use {
                return serializer.readFrom(it)
            }
        } catch (ex: FileNotFoundException) {
            // Only a missing file gives the default; if the path exists, the read error is
            // rethrown.
            if (fileSystem.exists(path)) {
                throw ex
            }
            return serializer.defaultValue
        }
    }

    final override fun close() {
        closeState.closed.set(true)
    }
}
