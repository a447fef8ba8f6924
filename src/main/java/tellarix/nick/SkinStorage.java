/*
 * The skins kept for bots: one file per skin in tellarix/skins in the server's folder, each named
 * after its skin.
 */
package tellarix.nick;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public final class SkinStorage {
    private SkinStorage() {}

    /** The names of the stored skins (their file names without the extension). */
    public static List<String> list(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getGameDir().resolve("tellarix").resolve("skins"))) {
            files.filter(Files::isRegularFile).map(f -> f.getFileName().toString())
                    .map(n -> n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n).distinct().forEach(out::add);
        } catch (IOException e) {
            // no folder: no skins
        }
        return out;
    }
}
