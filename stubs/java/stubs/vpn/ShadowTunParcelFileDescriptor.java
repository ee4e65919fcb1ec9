package stubs.vpn;

import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Part of the TUN device STAND-IN. Robolectric's ParcelFileDescriptor shadow only knows
 * descriptors of files it opened itself; this one also serves the descriptor of a
 * {@link VirtualTun} (getFileDescriptor, getFd, close) and leaves every other descriptor to
 * Robolectric.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowTunParcelFileDescriptor extends ShadowParcelFileDescriptor {

    private static final Map<ParcelFileDescriptor, VirtualTun> TUNS =
            Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject private ParcelFileDescriptor tunRealObject;
    private boolean tunClosed;

    static void register(ParcelFileDescriptor pfd, VirtualTun tun) {
        TUNS.put(pfd, tun);
    }

    private VirtualTun tun() {
        return TUNS.get(tunRealObject);
    }

    @Implementation
    @Override
    protected FileDescriptor getFileDescriptor() {
        VirtualTun tun = tun();
        return tun != null ? tun.deviceFd : super.getFileDescriptor();
    }

    @Implementation
    @Override
    protected int getFd() {
        VirtualTun tun = tun();
        if (tun == null) return super.getFd();
        if (tunClosed) throw new IllegalStateException("Already closed");
        return Libc.rawFd(tun.deviceFd);
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        VirtualTun tun = tun();
        if (tun == null) {
            super.close();
            return;
        }
        if (tunClosed) return;
        tunClosed = true;
        tun.closeDeviceSide();
    }
}
