/*
 * Registers the four payload types and their codecs with Fabric's PayloadTypeRegistry: settings
 * and panel snapshots go from server to client, and clicks and panel actions go from client to
 * server. This has to run before any of these payloads is sent or received.
 */
package tellarix.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/** Registration of the settings and panel payloads. */
public final class SettingsTypes {
    private SettingsTypes() {}

    /** Registers the server-to-client snapshots and the client-to-server clicks and actions. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(SettingsSnapshot.TYPE, SettingsSnapshot.CODEC);
        PayloadTypeRegistry.playC2S().register(SettingsClick.TYPE, SettingsClick.CODEC);
        PayloadTypeRegistry.playS2C().register(PanelSnapshot.TYPE, PanelSnapshot.CODEC);
        PayloadTypeRegistry.playC2S().register(PanelAction.TYPE, PanelAction.CODEC);
    }
}
