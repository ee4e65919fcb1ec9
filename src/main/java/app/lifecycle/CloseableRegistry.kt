package app.lifecycle

/**
 * Реестр [AutoCloseable], которые закрываются вместе с владельцем.
 */
class CloseableRegistry {

    @Volatile
    var closed = false
    val lock = Any()
    val keyedCloseables: LinkedHashMap<String, AutoCloseable> = LinkedHashMap()

    val closeables: LinkedHashSet<AutoCloseable> = LinkedHashSet()

    /**
     * Добавляет [closeable]. Если реестр уже закрыт, [closeable] закрывается сразу.
     */
    fun addCloseable(closeable: AutoCloseable) {
        // The volatile flag is read outside the lock, so a registry already closed disposes late
        // additions at once instead of keeping them forever.
        if (closed) {
            closeQuietly(closeable)
            return
        }
        synchronized(lock) { closeables.add(closeable) }
    }

    companion object {
        /**
         * A null argument is a no-op; a failure from close is rethrown wrapped in RuntimeException
         * rather than swallowed.
         */
        internal fun closeQuietly(closeable: AutoCloseable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                // Ошибка закрытия пробрасывается как RuntimeException.
                throw RuntimeException(e)
            }
        }
    }
}
