/*
 * The tier lab: an arena where bots of each tier are tried against each other. Nothing in this build
 * opens one yet, so no server has a lab running; while one runs, explosions leave blocks alone
 * (ExplosionRules asks active).
 */
package tellarix.tierlab;

import net.minecraft.server.MinecraftServer;

public final class TierLab {
    private TierLab() {}

    /** Whether a tier lab runs on the server. */
    public static boolean active(MinecraftServer server) {
        return false;
    }
}
