/*
 * Finds the installed mods that ModWarning warns about: a fixed list of mod ids looked up in the
 * loader, each reported with the name the loader gives it.
 */
package tellarix.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class ModWarningScan {
    /**
     * Mods that change what TellaRix's bots rely on: Carpet brings fake players and rules of its own
     * on the same player-list and connection code; Lithium rewrites entity movement, collisions and
     * ticking.
     */
    private static final List<String> IDS = List.of("carpet", "lithium");

    /** An installed mod warned about: its id and its name. */
    public record Found(String id, String name) {}

    private ModWarningScan() {}

    /** The listed mods that are installed, in list order; empty when none is. */
    public static List<Found> found() {
        List<Found> out = new ArrayList<>();
        for (String id : IDS) {
            FabricLoader.getInstance().getModContainer(id)
                    .ifPresent(m -> out.add(new Found(id, m.getMetadata().getName())));
        }
        return out;
    }
}
