// Part of the stand-in host (launcher) that plays the Fabric loader's part: the class loader that defines
// the game's and the mod's classes itself and passes their bytes through Mixin's transformer.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first for the game, loader, library stand-ins and the mod (see {@link #OWN}); everything else goes to
 * the parent. Works as the JVM's system class loader ({@code -Djava.system.class.loader}) and as a plain child
 * of the launcher's loader. Mixin starts on the first class this loader defines, not in the constructor (the
 * JDK builds the system class loader before it can be used).
 */
public class MixinClassLoader extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "net.fabricmc.", "com.mojang.", "tellarix.", "launcher.host."};

    /** The loader Mixin's service reads bytes from and loads classes through: the one that started Mixin. */
    static volatile MixinClassLoader active;
    private static IMixinTransformer transformer;
    private static boolean starting;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    static boolean owns(String name) {
        for (String prefix : OWN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!owns(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!owns(name)) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer t = transformer(this);
        byte[] bytes = classBytes(name);
        if (t != null) {
            // With no bytes Mixin generates the class if it is one of its synthetic ones.
            bytes = t.transformClassBytes(name, name, bytes);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed bytes of a class on the parent's class path (dotted or internal name), or null. */
    byte[] classBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static synchronized IMixinTransformer transformer(MixinClassLoader loader) {
        if (transformer == null && !starting) {
            starting = true;
            active = loader;
            try {
                transformer = start(loader);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin could not start", e);
            }
        }
        return transformer;
    }

    private static IMixinTransformer start(MixinClassLoader loader) throws ReflectiveOperationException {
        // "true": client (common + client configs); "false": server (common ones); unset: the tests, where this
        // is the system class loader, take every config (side SERVER), a plain launcher loader the server ones.
        String clientProperty = System.getProperty("tellarix.client");
        boolean client = "true".equals(clientProperty);
        boolean all = clientProperty == null && ClassLoader.getSystemClassLoader() == loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        for (String config : configs(loader, all ? null : client ? "client" : "server")) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer created = MixinHostService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        return created;
    }

    /** The mixin configs that fabric.mod.json lists for the environment ("client"/"server"; null: all). */
    private static List<String> configs(ClassLoader loader, String environment) {
        List<String> configs = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                return configs;
            }
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!mod.has("mixins")) {
                return configs;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    configs.add(entry.getAsString());
                    continue;
                }
                JsonObject object = entry.getAsJsonObject();
                String env = object.has("environment") ? object.get("environment").getAsString() : "*";
                if (environment == null || env.equals("*") || env.equals(environment)) {
                    configs.add(object.get("config").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return configs;
    }
}
