/*
 * The language the mod's texts are built in: callIn runs some work in a language, and fromClient
 * maps the client's Minecraft language to one the mod has. The texts are written in English, the
 * only language so far, so work runs as it is and every client language maps to English.
 */
package tellarix.i18n;

import java.util.function.Supplier;

public final class VexLang {
    private VexLang() {}

    /** Runs body in lang; with English the only language, that is running it as it is. */
    public static <T> T callIn(String lang, Supplier<T> body) {
        return body.get();
    }

    /** A Minecraft language code ("en_us", "de_de") as the mod's language: English, the only one. */
    public static String fromClient(String code) {
        return "en";
    }
}
