package app.vpn.cstp

import java.io.EOFException
import java.io.InputStream

/**
 * CSTP framing over TLS: "STF", version 1, payload length (2 bytes, big endian), packet type,
 * a zero byte, then the payload. Types: 0 data, 3 DPD request, 4 DPD response, 5 disconnect,
 * 7 keepalive, 9 terminate.
 */
object StfFrames {
    const val DATA = 0
    const val DPD_REQ = 3
    const val DPD_RESP = 4
    const val DISCONNECT = 5
    const val KEEPALIVE = 7
    const val TERMINATE = 9

    /**
     * The frame is an 8-byte header plus len bytes. Byte 7 stays zero from array creation. len
     * must be at most 65535, because only its low 16 bits are written.
     */
    fun wrapFrame(buf: ByteArray, off: Int, len: Int, type: Int = DATA): ByteArray {
        val out = ByteArray(8 + len)
        out[0] = 'S'.code.toByte(); out[1] = 'T'.code.toByte(); out[2] = 'F'.code.toByte(); out[3] = 1
        // Big-endian length: 1400 becomes 0x05, 0x78.
        out[4] = (len shr 8).toByte(); out[5] = len.toByte(); out[6] = type.toByte()
        System.arraycopy(buf, off, out, 8, len)
        return out
    }

    /**
     * A control frame is the bare 8-byte header with length 0.
     */
    fun control(type: Int): ByteArray = wrapFrame(ByteArray(0), 0, 0, type)

    /** Reads one frame; null at end of stream. */
    fun read(input: InputStream): Frame? {
        val header = ByteArray(8)
        // End of stream before the first header byte is a clean end. Inside the header it throws.
        if (!readFully(input, header, allowEof = true)) return null
        // Only the "STF" magic is checked. The version byte and byte 7 are not.
        if (header[0] != 'S'.code.toByte() || header[1] != 'T'.code.toByte() || header[2] != 'F'.code.toByte()) {
            throw java.io.IOException("bad CSTP frame header")
        }
        // Both bytes are masked to unsigned: 0x05, 0x78 gives 1400. The largest length is 65535.
        val len = ((header[4].toInt() and 0xFF) shl 8) or (header[5].toInt() and 0xFF)
        val payload = ByteArray(len)
        readFully(input, payload, allowEof = false)
        // The type is masked to 0..255, so a byte 0xFF reads as 255, not -1.
        return Frame(header[6].toInt() and 0xFF, payload)
    }

    private fun readFully(input: InputStream, buf: ByteArray, allowEof: Boolean): Boolean {
        var n = 0
        while (n < buf.size) {
            // A read can return fewer bytes than asked for, so the loop goes on until the buffer
            // is full. A zero-length payload reads nothing.
            val r = input.read(buf, n, buf.size - n)
            if (r < 0) {
                if (n == 0 && allowEof) return false
                throw EOFException("CSTP stream ended inside a frame")
            }
            n += r
        }
        return true
    }
}
