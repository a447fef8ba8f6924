// Part of the stand-in host (launcher) that plays the Fabric loader's part: its start. It makes the
// mixin-applying class loader and runs the host inside it, so the game's and the mod's classes are
// defined there with the mod's mixins applied.
package launcher;

import java.util.Arrays;

public final class Launcher {
    private Launcher() {}

    /** Arguments: --client also starts the stand-in client. */
    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--client")) System.setProperty("tellarix.client", "true");
        ClassLoader loader = ClassLoader.getSystemClassLoader() instanceof MixinClassLoader l ? l
                : new MixinClassLoader(Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("launcher.host.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
