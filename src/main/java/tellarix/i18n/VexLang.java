/*
 * The language the mod's texts are built in, per thread: callIn runs some work in a language, and
 * fromClient maps the client's Minecraft language to one the mod has. The texts are written in
 * English, and English is the only language so far, so it needs no translation table.
 */
package tellarix.i18n;

import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

public final class VexLang {
    /** The languages the texts come in. */
    private static final Set<String> LANGUAGES = Set.of("en");
    private static final ThreadLocal<String> CURRENT = ThreadLocal.withInitial(() -> "en");

    private VexLang() {}

    /** The current thread's language. */
    public static String current() { return CURRENT.get(); }

    /** Runs body with lang as this thread's language, then puts the previous one back. */
    public static <T> T callIn(String lang, Supplier<T> body) {
        String before = CURRENT.get();
        CURRENT.set(lang);
        try {
            return body.get();
        } finally {
            CURRENT.set(before);
        }
    }

    /** A Minecraft language code ("en_us", "de_de") as the mod's language: its first part if the mod has it, else English. */
    public static String fromClient(String code) {
        String lang = code.toLowerCase(Locale.ROOT).split("_", 2)[0];
        return LANGUAGES.contains(lang) ? lang : "en";
    }
}
