package stubs.vpn;

import android.os.ParcelFileDescriptor;
import com.sun.jna.LastErrorException;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the phone's TUN device, as created by {@code VpnService.Builder.establish()}
 * (see {@link ShadowVpnServiceBuilder}).
 *
 * <p>The app holds the device end: a {@link ParcelFileDescriptor} around one end of an AF_UNIX
 * SOCK_SEQPACKET socket pair, so every read returns exactly one IP packet and every write sends
 * one, as with a TUN. The other end is the "kernel side": {@link #writePacket} puts an IP packet
 * into the interface (the app reads it), {@link #readPacket} takes out a packet the app wrote.
 * The configuration the builder was given is kept in {@link #config}.
 */
public final class VirtualTun {

    /** What the builder was given before establish(). */
    public static final class Config {
        public final String session;
        public final int mtu;
        public final List<String> addresses;      // "10.10.0.2/32"
        public final List<String> routes;         // "0.0.0.0/0"
        public final List<String> dnsServers;
        public final List<String> searchDomains;
        public final List<String> allowedApplications;
        public final List<String> disallowedApplications;
        public final boolean blocking;
        /** True once setUnderlyingNetworks was called; null networks = the system default. */
        public final boolean underlyingNetworksSet;
        public final List<android.net.Network> underlyingNetworks;

        Config(String session, int mtu, List<String> addresses, List<String> routes, List<String> dnsServers,
               List<String> searchDomains, List<String> allowed, List<String> disallowed, boolean blocking,
               boolean underlyingNetworksSet, List<android.net.Network> underlyingNetworks) {
            this.session = session;
            this.mtu = mtu;
            this.addresses = Collections.unmodifiableList(new ArrayList<>(addresses));
            this.routes = Collections.unmodifiableList(new ArrayList<>(routes));
            this.dnsServers = Collections.unmodifiableList(new ArrayList<>(dnsServers));
            this.searchDomains = Collections.unmodifiableList(new ArrayList<>(searchDomains));
            this.allowedApplications = Collections.unmodifiableList(new ArrayList<>(allowed));
            this.disallowedApplications = Collections.unmodifiableList(new ArrayList<>(disallowed));
            this.blocking = blocking;
            this.underlyingNetworksSet = underlyingNetworksSet;
            this.underlyingNetworks = underlyingNetworks == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(underlyingNetworks));
        }

        @Override
        public String toString() {
            return "Config{session=" + session + ", mtu=" + mtu + ", addresses=" + addresses + ", routes=" + routes
                    + ", dns=" + dnsServers + ", searchDomains=" + searchDomains + ", allowed=" + allowedApplications
                    + ", disallowed=" + disallowedApplications + ", blocking=" + blocking + "}";
        }
    }

    private static final List<VirtualTun> ESTABLISHED = new ArrayList<>();
    /** The Application the interfaces belong to: a new one (a new test) starts with none. */
    private static Object owner;

    /** Called under the ESTABLISHED lock; returns the interfaces of an earlier Application to close. */
    private static List<VirtualTun> dropStaleLocked() {
        Object app = org.robolectric.RuntimeEnvironment.getApplication();
        if (owner == app) return List.of();
        owner = app;
        List<VirtualTun> stale = new ArrayList<>(ESTABLISHED);
        ESTABLISHED.clear();
        return stale;
    }

    private static void closeAll(List<VirtualTun> tuns) {
        for (VirtualTun tun : tuns) {
            tun.closeKernelSide();
            try {
                tun.closeDeviceSide();
            } catch (IOException ignored) {
                // best effort
            }
        }
    }

    public final Config config;
    final FileDescriptor deviceFd;
    private final int kernelFd;
    private volatile boolean kernelClosed;
    private volatile boolean deviceClosed;

    private VirtualTun(Config config, int deviceFd, int kernelFd) {
        this.config = config;
        this.deviceFd = Libc.wrap(deviceFd);
        this.kernelFd = kernelFd;
    }

    /** Creates the interface and the app's descriptor; replaces (closes) the previous interface. */
    static ParcelFileDescriptor establish(Config config) throws IOException {
        int[] pair = Libc.seqpacketPair();
        if (!config.blocking) {
            // The platform hands out a non-blocking descriptor unless setBlocking(true) was called.
            Libc.setNonBlocking(pair[0], true);
        }
        VirtualTun tun = new VirtualTun(config, pair[0], pair[1]);
        ParcelFileDescriptor pfd = new ParcelFileDescriptor(tun.deviceFd);
        ShadowTunParcelFileDescriptor.register(pfd, tun);
        VirtualTun previous;
        List<VirtualTun> stale;
        synchronized (ESTABLISHED) {
            stale = dropStaleLocked();
            previous = ESTABLISHED.isEmpty() ? null : ESTABLISHED.get(ESTABLISHED.size() - 1);
            ESTABLISHED.add(tun);
            ESTABLISHED.notifyAll();
        }
        closeAll(stale);
        if (previous != null) {
            previous.closeKernelSide();
        }
        return pfd;
    }

    /** The interface established last, or null. */
    public static VirtualTun current() {
        List<VirtualTun> stale;
        synchronized (ESTABLISHED) {
            stale = dropStaleLocked();
        }
        closeAll(stale);
        synchronized (ESTABLISHED) {
            return ESTABLISHED.isEmpty() ? null : ESTABLISHED.get(ESTABLISHED.size() - 1);
        }
    }

    /** All interfaces established for the current Application, oldest first. */
    public static List<VirtualTun> established() {
        List<VirtualTun> stale;
        synchronized (ESTABLISHED) {
            stale = dropStaleLocked();
        }
        closeAll(stale);
        synchronized (ESTABLISHED) {
            return new ArrayList<>(ESTABLISHED);
        }
    }

    /** Waits until the number of interfaces established reaches count; returns the last one or null. */
    public static VirtualTun awaitEstablished(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        List<VirtualTun> stale;
        synchronized (ESTABLISHED) {
            stale = dropStaleLocked();
        }
        closeAll(stale);
        synchronized (ESTABLISHED) {
            while (ESTABLISHED.size() < count) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                ESTABLISHED.wait(left);
            }
            return ESTABLISHED.get(ESTABLISHED.size() - 1);
        }
    }

    /** Puts one IP packet into the interface: the app's next read of the TUN returns it. */
    public void writePacket(byte[] packet) throws IOException {
        if (packet.length == 0) throw new IllegalArgumentException("empty packet");
        if (kernelClosed) throw new IOException("interface closed");
        try {
            int n = Libc.C.write(kernelFd, packet, packet.length);
            if (n != packet.length) throw new IOException("short write " + n);
        } catch (LastErrorException e) {
            throw new IOException("TUN write failed: errno " + e.getErrorCode(), e);
        }
    }

    /**
     * Takes one IP packet the app wrote to the interface, waiting up to timeoutMs; null on timeout.
     * Throws EOFException once the app has closed its descriptor and nothing is left.
     */
    public byte[] readPacket(long timeoutMs) throws IOException {
        if (kernelClosed) throw new EOFException("interface closed");
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return null;
            if (Thread.interrupted()) throw new InterruptedIOException();
            if (!Libc.pollIn(kernelFd, (int) Math.min(left, 200))) continue;
            byte[] buf = new byte[65536];
            int n;
            try {
                n = Libc.C.read(kernelFd, buf, buf.length);
            } catch (LastErrorException e) {
                throw new IOException("TUN read failed: errno " + e.getErrorCode(), e);
            }
            if (n == 0) throw new EOFException("the app closed the interface");
            return Arrays.copyOf(buf, n);
        }
    }

    /** True while the app's descriptor is open and the interface has not been torn down. */
    public boolean isOpen() {
        return !deviceClosed && !kernelClosed && Libc.rawFd(deviceFd) >= 0;
    }

    /** Tears the interface down from the system side (as when the VPN is revoked or replaced). */
    public void closeKernelSide() {
        synchronized (this) {
            if (kernelClosed) return;
            kernelClosed = true;
        }
        Libc.shutdownQuietly(kernelFd);
        try {
            Libc.C.close(kernelFd);
        } catch (LastErrorException ignored) {
            // already closed
        }
    }

    /** ParcelFileDescriptor.close() of the app's end: wakes a blocked reader, then closes. */
    void closeDeviceSide() throws IOException {
        synchronized (this) {
            if (deviceClosed) return;
            deviceClosed = true;
        }
        int raw = Libc.rawFd(deviceFd);
        if (raw >= 0) {
            Libc.shutdownQuietly(raw);
            // Closing through a stream closes the java.io.FileDescriptor the app's streams share.
            new FileInputStream(deviceFd).close();
        }
    }

}
