// Stand-in for the Fabric loader's FabricLoader: the mods the launcher read, the side and the folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Filled by the launcher from fabric.mod.json (and any extra mods it lists). */
    public final List<ModContainer> mods = new ArrayList<>();
    public EnvType env = EnvType.SERVER;
    public Path gameDir = Path.of("run").toAbsolutePath();

    public static FabricLoader getInstance() { return INSTANCE; }

    public EnvType getEnvironmentType() { return env; }
    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isModLoaded(String id) { return getModContainer(id).isPresent(); }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }

    /** A mod as the loader knows it: id, name and version. */
    public record Mod(String id, String name, String version) implements ModContainer, ModMetadata, Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
    }
}
