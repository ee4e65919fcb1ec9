/*
 * Exposes the established VPN descriptor as TunnelHandle streams. Both streams share one
 * descriptor, so closing it ends reading and writing together.
 */
package tunnel

import android.os.ParcelFileDescriptor
import app.vpn.model.TunnelHandle
import java.io.FileInputStream
import java.io.FileOutputStream

/** A [TunnelHandle] over the file descriptor VpnService.Builder.establish() returns. */
class ParcelTunnelHandle(private val pfd: ParcelFileDescriptor) : TunnelHandle {
    override val input = FileInputStream(pfd.fileDescriptor)
    override val output = FileOutputStream(pfd.fileDescriptor)

    override fun close() {
        pfd.close()
    }
}
