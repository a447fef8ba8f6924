/*
 * Events other mods can listen to. A player's death (bot or real) is reported with the player who
 * killed it, or null.
 */
package tellarix.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3222;

import tellarix.TellaRix;

public final class TellaRixEvents {
    private static final List<DeathListener> DEATH = new CopyOnWriteArrayList<>();

    private TellaRixEvents() {}

    public interface DeathListener {
        void onDeath(class_3222 victim, class_3222 killer);
    }

    public static void onDeath(DeathListener listener) { DEATH.add(listener); }

    /** Tells every listener; one that throws does not stop the others. */
    public static void fireDeath(class_3222 victim, class_3222 killer) {
        for (DeathListener l : DEATH) {
            try {
                l.onDeath(victim, killer);
            } catch (RuntimeException e) {
                TellaRix.LOGGER.warn("[TellaRix] death listener failed", e);
            }
        }
    }
}
