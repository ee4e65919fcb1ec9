package app.vpn.coroutines

import okio.Path
import okio.Path.Companion.toPath

/** Kind 0 produces the normalized absolute path; any other kind releases that path from the active files. */
class StorageProducer(private val owner: FileStorage, private val kind: Int) : Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> {
            val path = owner.producePath()
            // Relative paths are rejected because they depend on the working directory.
            check(path.isAbsolute) { "OkioStorage requires absolute paths, but did not get an absolute path from producePath = ${owner.producePath}, instead got $path" }
            // Normalized so the same file always gives the same key in activeFiles.
            path.toString().toPath(true)
        }
        else -> {
            synchronized(FileStorage.activeFilesLock) {
                // Reading lazyStorage.value produces the path if it was not produced yet. The cast
                // relies on kind 0 returning a Path.
                FileStorage.activeFiles.remove((owner.lazyStorage.value as Path).toString())
            }
            Unit
        }
    }
}
