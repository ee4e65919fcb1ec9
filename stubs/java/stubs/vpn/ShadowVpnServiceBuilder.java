/*
 * Records what a VpnService.Builder is given and makes the app's TUN descriptor from it, checking
 * arguments as the platform does. Each setter stores its value in this shadow and returns the real
 * builder, so call chains go on as on a phone. The String overloads parse a numeric address and
 * pass it to the InetAddress overloads. establish() first checks the service's BIND_VPN_SERVICE
 * declaration, then the user's consent, and only then copies the recorded values into a
 * VirtualTun.Config and has VirtualTun build the descriptor.
 */
package stubs.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the platform side of {@code VpnService.Builder} (the system VPN manager that
 * creates the TUN device). Listed in src/test/resources/robolectric.properties.
 *
 * <p>Keeps the builder's parameters with the platform's own argument checks (numeric addresses
 * only, no loopback, prefix ranges, host bits of routes, mtu &gt; 0, installed packages, allowed
 * and disallowed apps not mixed), and {@link #establish()} creates a {@link VirtualTun}: null when
 * the app is not prepared ({@code VpnService.prepare} answers an intent, see
 * {@code ShadowVpnService.setPrepareResult(null)}), SecurityException when the service is not
 * declared with BIND_VPN_SERVICE.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @RealObject private VpnService.Builder realBuilder;

    private String session;
    private int mtu = -1;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private final List<String> searchDomains = new ArrayList<>();
    private List<String> allowed;
    private List<String> disallowed;
    private boolean blocking;
    private boolean underlyingSet;
    private List<Network> underlying;

    private static final Pattern IPV4 =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*(%[\\w.]+)?$");

    /** InetAddress.parseNumericAddress, which the JVM lacks: a literal, never a name lookup. */
    static InetAddress parseNumericAddress(String text) {
        if (text == null || text.isEmpty()) {
            return loopback6();
        }
        String s = text;
        if (s.startsWith("[") && s.endsWith("]") && s.indexOf(':') >= 0) {
            s = s.substring(1, s.length() - 1);
        }
        if (!IPV4.matcher(s).matches() && !IPV6.matcher(s).matches()) {
            throw new IllegalArgumentException("Not a numeric address: " + text);
        }
        try {
            return InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not a numeric address: " + text);
        }
    }

    private static InetAddress loopback6() {
        try {
            return InetAddress.getByName("::1");
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    private static void check(InetAddress address, int prefixLength) {
        if (address.isLoopbackAddress()) {
            throw new IllegalArgumentException("Bad address");
        }
        if (address instanceof Inet4Address) {
            if (prefixLength < 0 || prefixLength > 32) throw new IllegalArgumentException("Bad prefixLength");
        } else if (address instanceof Inet6Address) {
            if (prefixLength < 0 || prefixLength > 128) throw new IllegalArgumentException("Bad prefixLength");
        } else {
            throw new IllegalArgumentException("Unsupported family");
        }
    }

    private static String cidr(InetAddress address, int prefixLength) {
        return hostAddress(address) + "/" + prefixLength;
    }

    /** Address text as Android prints it: IPv6 in the compressed form ("::", "fd00::1"). */
    static String hostAddress(InetAddress address) {
        if (!(address instanceof Inet6Address)) return address.getHostAddress();
        byte[] b = address.getAddress();
        int[] w = new int[8];
        for (int i = 0; i < 8; i++) w[i] = ((b[2 * i] & 0xff) << 8) | (b[2 * i + 1] & 0xff);
        int bestStart = -1, bestLen = 0;
        for (int i = 0; i < 8; ) {
            if (w[i] != 0) { i++; continue; }
            int j = i;
            while (j < 8 && w[j] == 0) j++;
            if (j - i > bestLen && j - i >= 2) { bestStart = i; bestLen = j - i; }
            i = j;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i == bestStart) {
                sb.append("::");
                i += bestLen - 1;
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':') sb.append(':');
            sb.append(Integer.toHexString(w[i]));
        }
        return sb.toString();
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        if (mtu <= 0) throw new IllegalArgumentException("Bad mtu");
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        check(address, prefixLength);
        if (address.isAnyLocalAddress()) throw new IllegalArgumentException("Bad address");
        addresses.add(cidr(address, prefixLength));
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return addAddress(parseNumericAddress(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        check(address, prefixLength);
        int offset = prefixLength / 8;
        byte[] bytes = address.getAddress();
        if (offset < bytes.length) {
            // Bits past the prefix must be zero.
            for (bytes[offset] <<= prefixLength % 8; offset < bytes.length; ++offset) {
                if (bytes[offset] != 0) throw new IllegalArgumentException("Bad address");
            }
        }
        routes.add(cidr(address, prefixLength));
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return addRoute(parseNumericAddress(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
            throw new IllegalArgumentException("Bad address");
        }
        dnsServers.add(hostAddress(address));
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return addDnsServer(parseNumericAddress(address));
    }

    @Implementation
    protected VpnService.Builder addSearchDomain(String domain) {
        searchDomains.add(domain);
        return realBuilder;
    }

    private static void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        if (disallowed != null) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        verifyApp(packageName);
        if (allowed == null) allowed = new ArrayList<>();
        allowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        if (allowed != null) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        verifyApp(packageName);
        if (disallowed == null) disallowed = new ArrayList<>();
        disallowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setBlocking(boolean blocking) {
        this.blocking = blocking;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setUnderlyingNetworks(Network[] networks) {
        underlyingSet = true;
        underlying = networks == null ? null : new ArrayList<>(Arrays.asList(networks));
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        VpnService service = ReflectionHelpers.getField(realBuilder, "this$0");
        Context app = RuntimeEnvironment.getApplication();
        try {
            ServiceInfo info = app.getPackageManager()
                    .getServiceInfo(new ComponentName(app, service.getClass()), 0);
            if (!"android.permission.BIND_VPN_SERVICE".equals(info.permission)) {
                throw new SecurityException(service.getClass().getName() + " does not require "
                        + "android.permission.BIND_VPN_SERVICE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException("Cannot find " + service.getClass().getName());
        }
        if (VpnService.prepare(app) != null) {
            return null; // not prepared: the user has not consented
        }
        VirtualTun.Config config = new VirtualTun.Config(session, mtu, addresses, routes, dnsServers,
                searchDomains, allowed == null ? List.of() : allowed, disallowed == null ? List.of() : disallowed,
                blocking, underlyingSet, underlying);
        try {
            return VirtualTun.establish(config);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the TUN interface: " + e.getMessage(), e);
        }
    }
}
