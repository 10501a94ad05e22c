// Stand-in for Brigadier's CommandNode (host stub, not the real class).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/** A literal (type null) or argument node. */
public class CommandNode<S> {
    public final String name;
    @Nullable public final ArgumentType<?> type;
    public final Predicate<S> requirement;
    @Nullable public final Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    /** The child that takes this word for this source, its argument stored in the context; null if none. */
    @Nullable
    public CommandNode<S> child(String word, S source, CommandContext<S> context) {
        for (CommandNode<S> child : children) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) {
                return child;
            }
        }
        for (CommandNode<S> child : children) {
            if (child.type != null && child.requirement.test(source)) {
                try {
                    context.put(child.name, child.type.parse(word));
                    return child;
                } catch (CommandSyntaxException ignored) {
                    // try the next argument node
                }
            }
        }
        return null;
    }
}
