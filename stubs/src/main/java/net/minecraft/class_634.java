// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server. It sends the
// player's commands (they run on the host's server as that player), holds the command tree the server
// sends (the nodes the player may use; completions are asked of the server) and the online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import launcher.host.Host;

public class class_634 {
    private final class_637 suggestions = new class_637();
    private CommandDispatcher<class_637> commands;

    /** Sends a command (without the slash), run by the server as the host's player. */
    public void method_45730(String command) {
        Host.server.method_3734().method_44252(Host.player.method_64396(), command);
    }

    /** The command tree as the server sent it at join: what runs is left to the server. */
    public CommandDispatcher<class_637> method_2886() {
        if (commands == null) {
            CommandDispatcher<class_2168> server = Host.server.method_3734().method_9249();
            Map<CommandNode<class_2168>, CommandNode<class_637>> copies = new IdentityHashMap<>();
            commands = new CommandDispatcher<>();
            copies.put(server.getRoot(), commands.getRoot());
            for (CommandNode<class_2168> n : server.getRoot().getChildren())
                if (n.canUse(Host.player.method_64396())) commands.getRoot().addChild(copy(n, copies));
        }
        return commands;
    }

    private CommandNode<class_637> copy(CommandNode<class_2168> node, Map<CommandNode<class_2168>, CommandNode<class_637>> copies) {
        CommandNode<class_637> out = copies.get(node);
        if (out != null) return out;
        CommandNode<class_637> redirect = node.getRedirect() == null ? null : copy(node.getRedirect(), copies);
        Command<class_637> run = node.getCommand() == null ? null : c -> 1;
        out = node instanceof ArgumentCommandNode<class_2168, ?> a ? argument(a, run, redirect)
                : new LiteralCommandNode<>(node.getName(), run, s -> true, redirect, null, node.isFork());
        copies.put(node, out);
        for (CommandNode<class_2168> child : node.getChildren())
            if (child.canUse(Host.player.method_64396())) out.addChild(copy(child, copies));
        return out;
    }

    private <T> CommandNode<class_637> argument(ArgumentCommandNode<class_2168, T> a, Command<class_637> run, CommandNode<class_637> redirect) {
        SuggestionProvider<class_637> ask = a.getCustomSuggestions() == null ? null : (c, b) -> {
            CommandDispatcher<class_2168> server = Host.server.method_3734().method_9249();
            return server.getCompletionSuggestions(server.parse(b.getInput(), Host.player.method_64396()));
        };
        return new ArgumentCommandNode<>(a.getName(), a.getType(), run, s -> true, redirect, null, a.isFork(), ask);
    }

    /** The source the client's command tree parses and completes with. */
    public class_637 method_2875() { return suggestions; }

    /** The online players, as the server lists them to the client. */
    public Collection<class_640> method_2880() {
        List<class_640> out = new ArrayList<>();
        for (class_3222 p : Host.server.method_3760().method_14571()) out.add(new class_640(p.method_7334()));
        return out;
    }
}
