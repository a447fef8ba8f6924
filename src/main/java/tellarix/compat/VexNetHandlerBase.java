/*
 * Network-handler subclass that adds two client-loaded hooks with fixed behaviour on this target:
 * the client is always loaded and marking it unloaded does nothing.
 */
package tellarix.compat;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

/** Base network handler with client-loaded hooks. */
public class VexNetHandlerBase extends class_3244 {
	public VexNetHandlerBase(final MinecraftServer server, final class_2535 connection,
	                         final class_3222 player, final class_8792 clientData) {
		super(server, connection, player, clientData);
	}

	/** Always reports the client as loaded. */
	public boolean hasClientLoaded() {
		return true;
	}

	/**
	 * Deliberately empty, so hasClientLoaded stays true after death.
	 */
	public void markClientUnloadedAfterDeath() {
		// Nothing to do on this version.
	}
}
