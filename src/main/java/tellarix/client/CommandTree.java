/*
 * Reads the client's copy of the command dispatcher to guide typing of commands under the tellarix
 * root. inspect and suggest both put "tellarix" in front of the user's text and parse it. inspect
 * walks to the deepest parsed node and lists what may follow it, while suggest asks the dispatcher
 * for completions and reports them later through a consumer. The other methods read the client
 * player, the player list and the level to fill in coordinates, names and heights. Each method
 * returns an empty, null or sentinel result when there is no connection, player or level.
 */
package tellarix.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_634;
import net.minecraft.class_637;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

/**
 * Reads the client's copy of the command tree under {@code tellarix}, plus a few
 * client-side lookups that help fill in command arguments.
 */
public final class CommandTree {

    /**
     * What may follow the parsed text: the literal words and the arguments
     * (name and a plain description of what to type). {@code valid} is false
     * when the text does not parse, and {@code error} says why.
     */
    public record Step(boolean valid, boolean runnable, List<String> literals,
                       List<String[]> args, String error) {
        /**
         * True at a leaf, where nothing, neither a literal nor an argument, may follow.
         */
        public boolean finished() { return literals.isEmpty() && args.isEmpty(); }
    }

    private CommandTree() {}

    private static class_634 conn() {
        return class_310.method_1551().method_1562();
    }

    /** The words directly under {@code tellarix}. */
    public static List<String> roots() {
        List<String> out = new ArrayList<>();
        class_634 c = conn();
        if (c == null) return out;
        CommandNode<class_637> tellarixNode = c.method_2886().getRoot().getChild("tellarix");
        if (tellarixNode == null) return out;
        for (CommandNode<class_637> n : tellarixNode.getChildren()) out.add(n.getName());
        return out;
    }

    /** Inspect what the text after {@code tellarix } can continue with. */
    public static Step inspect(String line) {
        class_634 c = conn();
        if (c == null) return new Step(false, false, List.of(), List.of(), "Not connected.");
        CommandDispatcher<class_637> d = c.method_2886();
        // Blank text parses just "tellarix" so that its children are offered. Otherwise outer
        // whitespace is stripped, so "  follow Steve " becomes "tellarix follow Steve".
        String full = line.isBlank() ? "tellarix" : "tellarix " + line.strip();
        ParseResults<class_637> p = d.parse(full, c.method_2875());
        // Unread input after parsing means part of the text matched no node. The first recorded
        // exception supplies the message, or a generic one is used when none was recorded.
        if (p.getReader().canRead()) {
            String err = p.getExceptions().isEmpty() ? "That does not fit here."
                    : p.getExceptions().values().iterator().next().getMessage();
            return new Step(false, false, List.of(), List.of(), err);
        }
        CommandContextBuilder<class_637> ctx = p.getContext();
        while (ctx.getChild() != null) ctx = ctx.getChild();
        List<ParsedCommandNode<class_637>> nodes = ctx.getNodes();
        CommandNode<class_637> node = nodes.isEmpty() ? null
                : nodes.get(nodes.size() - 1).getNode();
        if (node == null) return new Step(false, false, List.of(), List.of(), "Unknown command.");

        // runnable means the text is already a complete command, even if more may follow.
        boolean runnable = node.getCommand() != null;
        Collection<CommandNode<class_637>> kids = node.getChildren();
        // A node with no children but with a redirect continues with the redirect target's
        // children.
        if (kids.isEmpty() && node.getRedirect() != null) kids = node.getRedirect().getChildren();

        List<String> lits = new ArrayList<>();
        List<String[]> args = new ArrayList<>();
        for (CommandNode<class_637> k : kids) {
            if (k instanceof LiteralCommandNode) lits.add(k.getName());
            else if (k instanceof ArgumentCommandNode<?, ?> a)
                // A string argument's text form is "string()" in every mode, so greedy text is
                // told by its type.
                args.add(new String[]{a.getName(), kind(a.getType() instanceof StringArgumentType s
                        && s.getType() == StringArgumentType.StringType.GREEDY_PHRASE ? "greedy" : a.getType().toString(),
                        a.getName())});
        }
        return new Step(true, runnable, lits, args, "");
    }

    /** A plain description of what an argument expects, from its type and name. */
    private static String kind(String type, String name) {
        // Checks run in order and the first match wins. An integer argument named "botCount" is "a
        // whole number" because the number check comes before the name check. A word argument
        // named "target" is "a player or bot".
        String t = type.toLowerCase(Locale.ROOT), n = name.toLowerCase(Locale.ROOT);
        if (t.contains("vec3") || t.contains("blockpos") || n.equals("pos")) return "coordinates";
        if (t.startsWith("integer") || t.startsWith("long")) return "a whole number";
        if (t.startsWith("float") || t.startsWith("double")) return "a number";
        if (t.startsWith("bool")) return "true or false";
        if (t.contains("entity") || t.contains("gameprofile") || n.contains("player")
                || n.contains("target") || n.contains("bot")) return "a player or bot";
        if (t.contains("greedy")) return "text";
        return "a word";
    }

    /**
     * The spot on top of the block under the crosshair (within 128 blocks),
     * centered on the block. Null when no block is hit.
     */
    public static double[] lookSpot() {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return null;
        class_239 hit = p.method_5745(128.0D, 1.0F, false);
        if (!(hit instanceof class_3965 b) || hit.method_17783() != class_239.class_240.field_1332) return null;
        class_2338 at = b.method_17777();
        // A hit on the block at (10, 64, -3) returns (10.5, 65, -2.5), the centre of its top face.
        return new double[]{at.method_10263() + 0.5, at.method_10264() + 1, at.method_10260() + 0.5};
    }

    /** Online player names, sorted. */
    public static List<String> onlinePlayers() {
        List<String> out = new ArrayList<>();
        class_634 c = conn();
        if (c == null) return out;
        for (class_640 info : c.method_2880()) out.add(info.method_2966().name());
        // Sorting ignores case, so "alex" comes before "Bob".
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * The surface height at a column from the client level, or
     * {@code Integer.MIN_VALUE} when the chunk is not loaded.
     */
    public static int groundY(int x, int z) {
        class_638 level = class_310.method_1551().field_1687;
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding down, so x = -1
        // lies in chunk -1. Integer.MIN_VALUE can never be a real height, so callers can tell an
        // unloaded column apart.
        if (level == null || !level.method_8393(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        return level.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    /**
     * Completion suggestions from the dispatcher for what may follow the text
     * after {@code tellarix }; an empty list when not connected or on failure.
     */
    public static void suggest(String line, Consumer<List<String>> out) {
        class_634 c = conn();
        if (c == null) { out.accept(List.of()); return; }
        CommandDispatcher<class_637> d = c.method_2886();
        // The trailing space makes the dispatcher suggest the next word instead of completing the
        // last one. So "follow" asks what comes after "follow", not for words that start with it.
        String full = (line.isBlank() ? "tellarix" : "tellarix " + line.strip()) + " ";
        ParseResults<class_637> p = d.parse(full, c.method_2875());
        d.getCompletionSuggestions(p).thenAccept(s -> {
            List<String> l = new ArrayList<>();
            for (Suggestion g : s.getList()) l.add(g.getText());
            out.accept(l);
        }).exceptionally(t -> { out.accept(List.of()); return null; });
    }
}
