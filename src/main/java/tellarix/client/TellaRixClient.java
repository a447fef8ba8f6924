/*
 * The mod's client entrypoint: hands the snapshots the server sends to the screens that show them.
 */
package tellarix.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import tellarix.net.PanelSnapshot;
import tellarix.net.SettingsSnapshot;

public final class TellaRixClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(SettingsSnapshot.TYPE,
                (payload, context) -> context.client().execute(() -> SettingsScreen.open(payload)));
        ModWarning.register();
        ClientPlayNetworking.registerGlobalReceiver(PanelSnapshot.TYPE,
                (payload, context) -> context.client().execute(() -> ControlPanelScreen.accept(payload)));
    }
}
