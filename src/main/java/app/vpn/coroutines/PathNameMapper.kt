/*
 * Creates a single-process coordinator named after the normalized form of the path, so different
 * spellings of the same path get the same name.
 */
package app.vpn.coroutines

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import androidx.datastore.core.InterProcessCoordinator as FileCoordinator
import androidx.datastore.core.createSingleProcessCoordinator

object PathNameMapper : Function2<Path, FileSystem, FileCoordinator> {
    override fun invoke(path: Path, fileSystem: FileSystem): FileCoordinator = createSingleProcessCoordinator(path.toString().toPath(true).toString())
}
