// Stand-in for Minecraft's SharedSuggestionProvider: suggesting names that start with what was typed.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9265(Iterable<String> names, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Prefix match only; the game also matches after any underscore or dot.
        for (String n : names) if (n.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(n);
        return builder.buildFuture();
    }
}
