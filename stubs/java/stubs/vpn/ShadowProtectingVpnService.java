package stubs.vpn;

import android.net.VpnService;
import java.net.DatagramSocket;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/**
 * STAND-IN for the platform's socket protection of {@code VpnService} (Robolectric's
 * ShadowVpnService answers only protect(Socket)): protect(DatagramSocket) and protect(int)
 * answer as the system does for an open socket of the prepared VPN app. Nothing is routed
 * differently here, since this host has no VPN routing to bypass.
 */
@Implements(VpnService.class)
public class ShadowProtectingVpnService extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return socket != null && !socket.isClosed() && VpnService.prepare(
                org.robolectric.RuntimeEnvironment.getApplication()) == null;
    }

    @Implementation
    protected boolean protect(int socket) {
        return socket >= 0 && VpnService.prepare(org.robolectric.RuntimeEnvironment.getApplication()) == null;
    }
}
