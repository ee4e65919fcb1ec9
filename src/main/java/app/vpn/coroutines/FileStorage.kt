/*
 * Holds a file system and a path supplier. The path is resolved once, on first use of lazyStorage,
 * and must be absolute; PathNameMapper builds the coordinator. The companion's set tracks paths in
 * use across all instances.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package app.vpn.coroutines

import okio.FileSystem
import okio.Path
import androidx.datastore.core.InterProcessCoordinator as FileCoordinator
import androidx.datastore.core.okio.Synchronizer as LockObject
import java.util.LinkedHashSet

class FileStorage(
    val fileSystem: FileSystem,
    val producePath: Function0<Path>,
) {
    val nameFromPath: Function2<Path, FileSystem, FileCoordinator> = PathNameMapper
    val lazyStorage: Lazy<Any> = lazy(StorageProducer(this, 0))

    companion object {
        // Paths in use, guarded by activeFilesLock
        val activeFiles: LinkedHashSet<String> = LinkedHashSet()
        val activeFilesLock: LockObject = LockObject()
    }
}
