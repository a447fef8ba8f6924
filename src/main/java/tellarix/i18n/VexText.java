/*
 * Builds the texts the mod shows to players.
 */
package tellarix.i18n;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class VexText {
    private VexText() {}

    /** A plain text; the texts are written in English, the only language (VexLang), so they stay as written. */
    public static class_5250 literal(String text) {
        return class_2561.method_43470(text);
    }

    /** A plain text meant for one player. */
    public static class_2561 literal(class_3222 player, String text) {
        return literal(text);
    }
}
