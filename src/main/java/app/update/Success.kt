package app.update

import java.io.File

/**
 * Успешный исход с полученным файлом [file].
 */
data class Success(val file: File) : UpdateOutcome
