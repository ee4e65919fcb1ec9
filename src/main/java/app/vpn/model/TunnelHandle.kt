package app.vpn.model

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The TUN interface: one IP packet per read from [input], one per write to [output]. */
interface TunnelHandle : Closeable {
    val input: InputStream
    /**
     * Each write must carry exactly one whole IP packet. The reader loop writes one data frame
     * payload per call.
     */
    val output: OutputStream
}
