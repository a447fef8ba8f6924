// Stand-in for Minecraft's Commands: the dispatcher, its builders, the permission check, running a
// command line, and the few vanilla commands that the mod runs or that trying it needs.
package net.minecraft;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        // Only these seven commands are registered, in simplified form, while Minecraft's Commands
        // registers every vanilla command; its targets are entity selectors, but here a target is
        // one word, either @s or an online player's name.
        dispatcher.register(method_9247("tp").requires(method_71774(2))
                .then(method_9244("location", class_2277.method_9737())
                        .executes(c -> teleport(c, c.getSource().method_9207(), class_2277.method_9736(c, "location"))))
                .then(method_9244("target", StringArgumentType.word())
                        .then(method_9244("location", class_2277.method_9737())
                                .executes(c -> teleport(c, player(c, StringArgumentType.getString(c, "target")), class_2277.method_9736(c, "location"))))
                        .then(method_9244("destination", StringArgumentType.word())
                                .executes(c -> teleport(c, player(c, StringArgumentType.getString(c, "target")),
                                        player(c, StringArgumentType.getString(c, "destination")))))));
        dispatcher.register(method_9247("give").requires(method_71774(2))
                .then(method_9244("target", StringArgumentType.word())
                        .then(method_9244("item", ITEM)
                                .executes(c -> give(c, 1))
                                .then(method_9244("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(method_9247("setblock").requires(method_71774(2))
                .then(method_9244("pos", class_2277.method_9737())
                        .then(method_9244("block", BLOCK).executes(c -> fill(c, "pos", "pos")))));
        dispatcher.register(method_9247("fill").requires(method_71774(2))
                .then(method_9244("from", class_2277.method_9737())
                        .then(method_9244("to", class_2277.method_9737())
                                .then(method_9244("block", BLOCK).executes(c -> fill(c, "from", "to"))))));
        dispatcher.register(method_9247("summon").requires(method_71774(2))
                .then(method_9244("entity", ENTITY).executes(c -> summon(c, c.getSource().method_9222()))
                        .then(method_9244("pos", class_2277.method_9737()).executes(c -> summon(c, class_2277.method_9736(c, "pos"))))));
        dispatcher.register(method_9247("enchant").requires(method_71774(2))
                .then(method_9244("target", StringArgumentType.word())
                        .then(method_9244("enchantment", ID)
                                .executes(c -> enchant(c, 1))
                                .then(method_9244("level", IntegerArgumentType.integer(1))
                                        .executes(c -> enchant(c, IntegerArgumentType.getInteger(c, "level")))))));
        dispatcher.register(method_9247("item").requires(method_71774(2)).then(method_9247("replace").then(method_9247("block")
                .then(method_9244("pos", class_2277.method_9737()).then(method_9244("slot", SLOT).then(method_9247("with")
                        .then(method_9244("item", ITEM).executes(c -> item(c, 1))
                                .then(method_9244("count", IntegerArgumentType.integer(1, 99))
                                        .executes(c -> item(c, IntegerArgumentType.getInteger(c, "count")))))))))));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
    public static Predicate<class_2168> method_71774(int level) { return s -> s.method_9259(level); }

    public CommandDispatcher<class_2168> method_9249() { return dispatcher; }

    /** Runs a command line (a leading / is dropped); failures are told to the source. */
    public void method_44252(class_2168 source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Brigadier's getMessage appends the cursor position and nearby input to the text, so
            // that is what the source sees; the game sends the raw message and a marked excerpt of
            // the input instead.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static class_3222 player(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        if (name.equals("@s")) return c.getSource().method_9207();
        class_3222 p = c.getSource().method_9211().method_3760().method_14566(name);
        if (p == null) throw fail("No entity was found");
        return p;
    }

    /** A command failure with a message. */
    private static CommandSyntaxException fail(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }

    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    /**
     * An item id ("minecraft:bread", or "bread"), the text up to the next space, naming a registered
     * item; it may carry enchantments as the game writes them: trident[enchantments={riptide:3}].
     */
    private static final ArgumentType<class_1799> ITEM = reader -> {
        int start = reader.getCursor();
        String text = readId(reader);
        String id = text.contains("[") ? text.substring(0, text.indexOf('[')) : text;
        Optional<class_1792> item = id.isEmpty() ? Optional.empty() : class_7923.field_41178.method_17966(class_2960.method_60654(id));
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw UNKNOWN_ITEM.createWithContext(reader, id);
        }
        class_1799 stack = new class_1799(item.get());
        // Only the enchantments component is read from the brackets, by a regular expression;
        // Minecraft parses everything in the brackets as components and rejects unknown ones.
        Matcher m = Pattern.compile("enchantments=\\{([^}]*)}").matcher(text);
        if (m.find())
            for (String e : m.group(1).split(",")) {
                if (!e.contains(":")) continue;
                String name = e.substring(0, e.lastIndexOf(':')).replace("\"", "").strip();
                stack.method_7978(class_1887.holder(class_2960.method_60654(name)).orElseThrow(() -> fail("Unknown enchantment '" + name + "'")),
                        Integer.parseInt(e.substring(e.lastIndexOf(':') + 1).strip()));
            }
        return stack;
    };

    /** Puts count of the item into the target's inventory; what does not fit is dropped at its feet. */
    private static int give(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_3222 who = player(c, StringArgumentType.getString(c, "target"));
        class_1799 kind = c.getArgument("item", class_1799.class);
        class_1792 item = kind.method_7909();
        // No upper limit on count is checked here, whereas Minecraft's give refuses more than 100
        // stacks' worth of the item.
        for (int left = count; left > 0; left -= item.method_7882()) {
            class_1799 stack = kind.method_7972();
            stack.method_7939(Math.min(left, item.method_7882()));
            who.method_31548().method_7398(stack);
        }
        String name = item.method_7854().method_7964().getString();
        c.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + name + "] to " + who.method_7334().name()), true);
        return count;
    }

    /** The text up to the next space. */
    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    /** A block id ("minecraft:stone", or "stone"). */
    private static final ArgumentType<class_2248> BLOCK = reader -> {
        int start = reader.getCursor();
        String id = readId(reader);
        // Only a plain id is accepted and its default state is used later; Minecraft's block
        // argument also takes [property=value] states and NBT.
        Optional<class_2248> block = class_7923.field_41175.method_17966(class_2960.method_60654(id));
        if (block.isPresent()) return block.get();
        reader.setCursor(start);
        throw UNKNOWN_BLOCK.createWithContext(reader, id);
    };
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "'"));
    /** An entity type id that summon can make ("minecraft:tnt_minecart", or "tnt_minecart"). */
    private static final ArgumentType<class_1299<?>> ENTITY = reader -> {
        int start = reader.getCursor();
        String id = readId(reader);
        for (class_1299<?> type : class_1299.SUMMONABLE)
            if (class_1299.method_5890(type).equals(class_2960.method_60654(id))) return type;
        reader.setCursor(start);
        throw UNKNOWN_ENTITY.createWithContext(reader, id);
    };

    /** Sets every block of the box between the two positions (at most 32768); fails when none changed. */
    private static int fill(CommandContext<class_2168> c, String from, String to) throws CommandSyntaxException {
        class_2338 a = class_2338.method_49638(class_2277.method_9736(c, from)), b = class_2338.method_49638(class_2277.method_9736(c, to));
        class_2680 state = c.getArgument("block", class_2248.class).method_9564();
        class_3218 level = c.getSource().method_9225();
        int x0 = Math.min(a.method_10263(), b.method_10263()), y0 = Math.min(a.method_10264(), b.method_10264()), z0 = Math.min(a.method_10260(), b.method_10260());
        int x1 = Math.max(a.method_10263(), b.method_10263()), y1 = Math.max(a.method_10264(), b.method_10264()), z1 = Math.max(a.method_10260(), b.method_10260());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        // The 32768 cap is fixed here; in Minecraft it comes from a game rule, and fill also
        // offers modes such as replace and keep that this stub lacks.
        if (volume > 32768) throw fail("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
        int changed = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (level.method_8501(new class_2338(x, y, z), state)) changed++;
        boolean one = from.equals(to);
        if (changed == 0) throw fail(one ? "Could not set the block" : "No blocks were filled");
        int n = changed;
        c.getSource().method_9226(() -> class_2561.method_43470(one ? "Changed the block at " + a.method_23854() : "Successfully filled " + n + " block(s)"), true);
        return changed;
    }

    /** Any id ("minecraft:sharpness", or "sharpness"): the text up to the next space. */
    private static final ArgumentType<class_2960> ID = reader -> class_2960.method_60654(readId(reader));

    /** Enchants the item in the target's main hand (the stand-in checks no compatibility or level cap). */
    private static int enchant(CommandContext<class_2168> c, int level) throws CommandSyntaxException {
        class_3222 who = player(c, StringArgumentType.getString(c, "target"));
        class_2960 id = c.getArgument("enchantment", class_2960.class);
        class_6880<class_1887> enchantment = c.getSource().method_9211().method_30611().method_30530(class_7924.field_41265)
                .method_46746(class_5321.method_29179(class_7924.field_41265, id)).orElseThrow(() -> UNKNOWN_ENTITY.create(id));
        class_1799 held = who.method_6047();
        if (held.method_7960()) throw fail(who.method_7334().name() + " is not holding any item");
        held.method_7978(enchantment, level);
        c.getSource().method_9226(() -> class_2561.method_43470("Applied enchantment " + id.method_12832() + " " + level
                + " to " + who.method_7334().name() + "'s item"), true);
        return 1;
    }

    private static final DynamicCommandExceptionType UNKNOWN_SLOT =
            new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown slot '" + s + "'"));
    /** A container slot, "container.N". */
    private static final ArgumentType<Integer> SLOT = reader -> {
        int start = reader.getCursor();
        String id = readId(reader);
        // Only container.N names are understood; Minecraft also accepts other slot names, such as
        // armor and hand slots.
        if (id.matches("container\\.\\d+")) return Integer.parseInt(id.substring(10));
        reader.setCursor(start);
        throw UNKNOWN_SLOT.createWithContext(reader, id);
    };

    /** Puts count of the item into a slot of the container block at the position. */
    private static int item(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_2338 pos = class_2338.method_49638(class_2277.method_9736(c, "pos"));
        int slot = c.getArgument("slot", Integer.class);
        class_1799 stack = c.getArgument("item", class_1799.class).method_7972();
        if (!(c.getSource().method_9225().method_8321(pos) instanceof class_1263 box) || slot >= box.method_5439())
            throw fail("Target block at " + pos.method_23854() + " has no slot container." + slot);
        stack.method_7939(count);
        box.method_5447(slot, stack);
        c.getSource().method_9226(() -> class_2561.method_43470("Replaced a slot at " + pos.method_23854() + " with " + count + " ["
                + stack.method_7964().getString() + "]"), true);
        return 1;
    }

    private static int summon(CommandContext<class_2168> c, class_243 at) {
        class_3218 level = c.getSource().method_9225();
        // The entity is added without Minecraft's checks: no test that the position lies inside
        // the world, no mob initialization, and no failure message when adding it fails.
        class_1297 e = c.<class_1299<?>>getArgument("entity", (Class) class_1299.class).method_5883(level, class_3730.field_16461);
        e.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        level.method_8649(e);
        c.getSource().method_9226(() -> class_2561.method_43470("Summoned new " + e.method_5477().getString()), true);
        return 1;
    }

    private static int teleport(CommandContext<class_2168> c, class_3222 who, class_243 to) {
        who.method_48105(c.getSource().method_9225(), to.field_1352, to.field_1351, to.field_1350, who.method_36454(), who.method_36455());
        c.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                who.method_7334().name(), to.field_1352, to.field_1351, to.field_1350)), true);
        return 1;
    }

    /** Moves a player to another, in that one's level. */
    private static int teleport(CommandContext<class_2168> c, class_3222 who, class_3222 to) {
        who.method_48105(to.method_51469(), to.method_23317(), to.method_23318(), to.method_23321(), who.method_36454(), who.method_36455());
        c.getSource().method_9226(() -> class_2561.method_43470("Teleported " + who.method_7334().name() + " to " + to.method_7334().name()), true);
        return 1;
    }

    /** Which kind of server the commands are registered for. */
    public enum class_5364 { field_25419, field_25420, field_25421 }
}
