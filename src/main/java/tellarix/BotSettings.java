/*
 * The mod's global gameplay settings, read where they apply.
 */
package tellarix;

public final class BotSettings {
    private BotSettings() {}

    /** Bots sync their menus each tick, which drives inventory and advancement triggers. */
    public static boolean botAdvancements = false;
}
