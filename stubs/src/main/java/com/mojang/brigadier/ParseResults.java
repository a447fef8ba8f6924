// Part of the stand-in for Mojang's Brigadier: the outcome of parsing a command line, ready to run or to complete.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    /** The matched nodes and arguments (a redirect's continuation is the context's child). */
    public CommandContextBuilder<S> getContext() { return context; }

    /** The input, with the cursor where parsing stopped; input left to read means the line did not parse. */
    public ImmutableStringReader getReader() { return reader; }

    /** Why each child tried at the point where parsing stopped failed. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
}
