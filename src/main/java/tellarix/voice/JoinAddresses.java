/*
 * The address a player joined through, as the text a voice server is told.
 */
package tellarix.voice;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class JoinAddresses {
    private JoinAddresses() {}

    /** The host of a network address; null for a connection with no network address (a bot). */
    public static String of(SocketAddress address) {
        return address instanceof InetSocketAddress a ? a.getHostString() : null;
    }
}
