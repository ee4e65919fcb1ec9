package stubs.vpn;

import com.sun.jna.Library;
import com.sun.jna.LastErrorException;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Part of the TUN device STAND-IN: the few libc calls (through JNA) that give the JVM a real
 * AF_UNIX SOCK_SEQPACKET socket pair, which, like a TUN device, carries one IP packet per
 * read/write. Robolectric's ParcelFileDescriptor.createSocketPair() yields no usable descriptor.
 */
final class Libc {
    interface C extends Library {
        int socketpair(int domain, int type, int protocol, int[] sv) throws LastErrorException;
        int read(int fd, byte[] buf, long count) throws LastErrorException;
        int write(int fd, byte[] buf, long count) throws LastErrorException;
        int close(int fd) throws LastErrorException;
        int shutdown(int fd, int how) throws LastErrorException;
        int poll(Memory fds, long nfds, int timeout) throws LastErrorException;
        int fcntl(int fd, int cmd, int arg) throws LastErrorException;
    }

    static final C C = Native.load("c", C.class);

    private static final int AF_UNIX = 1;
    private static final int SOCK_SEQPACKET = 5;
    private static final int SOCK_CLOEXEC = 02000000;
    static final int SHUT_RDWR = 2;
    private static final short POLLIN = 0x1;
    private static final int F_GETFL = 3;
    private static final int F_SETFL = 4;
    private static final int O_NONBLOCK = 04000;

    private Libc() {}

    static int[] seqpacketPair() throws IOException {
        int[] sv = new int[2];
        try {
            C.socketpair(AF_UNIX, SOCK_SEQPACKET | SOCK_CLOEXEC, 0, sv);
        } catch (LastErrorException e) {
            throw new IOException("socketpair failed: errno " + e.getErrorCode(), e);
        }
        return sv;
    }

    /** Waits until fd is readable (or hung up); false on timeout. */
    static boolean pollIn(int fd, int timeoutMs) throws IOException {
        Memory pfd = new Memory(8);
        pfd.setInt(0, fd);
        pfd.setShort(4, POLLIN);
        pfd.setShort(6, (short) 0);
        try {
            return C.poll(pfd, 1, timeoutMs) > 0;
        } catch (LastErrorException e) {
            if (e.getErrorCode() == 4) return false; // EINTR
            throw new IOException("poll failed: errno " + e.getErrorCode(), e);
        }
    }

    static void setNonBlocking(int fd, boolean nonBlocking) throws IOException {
        try {
            int flags = C.fcntl(fd, F_GETFL, 0);
            C.fcntl(fd, F_SETFL, nonBlocking ? (flags | O_NONBLOCK) : (flags & ~O_NONBLOCK));
        } catch (LastErrorException e) {
            throw new IOException("fcntl failed: errno " + e.getErrorCode(), e);
        }
    }

    static void shutdownQuietly(int fd) {
        try {
            C.shutdown(fd, SHUT_RDWR);
        } catch (LastErrorException ignored) {
            // already shut down or closed
        }
    }

    // ---- java.io.FileDescriptor around a raw descriptor (java.io is not opened to reflection) ----

    private static final sun.misc.Unsafe UNSAFE;
    private static final long FD_OFFSET;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
            FD_OFFSET = UNSAFE.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static FileDescriptor wrap(int fd) {
        FileDescriptor d = new FileDescriptor();
        UNSAFE.putIntVolatile(d, FD_OFFSET, fd);
        return d;
    }

    /** The raw descriptor, -1 once closed through a stream. */
    static int rawFd(FileDescriptor d) {
        return UNSAFE.getIntVolatile(d, FD_OFFSET);
    }
}
