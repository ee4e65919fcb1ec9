/*
 * Update state pairing an AvailableUpdate with a local File, printed as ReadyToInstall(...).
 */
package app.update

import java.io.File

public data class ReadyToInstallState(val update: AvailableUpdate, val file: File) : UpdateState {
    override fun toString(): String = "ReadyToInstall(update=$update, file=$file)"
}
