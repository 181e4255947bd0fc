// Stand-in for Brigadier (not served by any registry here): parses typed text against the
// registered tree (a literal beats an argument sibling), runs the matched node's command and
// offers the nodes' suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int start = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.getSource())) {
                continue;
            }
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException exception) {
                errors.put(child, exception);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Prefer a parse that read the whole line, then one without errors.
            potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        original.setCursor(start);
        return new ParseResults<>(soFar, original, errors);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /**
     * Unlike Brigadier, which also follows redirected and forked contexts when executing, this
     * stub runs only the single command the parse reached and returns its value.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getNodes().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build();
        if (context.getCommand() == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    /** Suggestions for the end of the parsed text, from every node the text can reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        List<Suggestions> found = new ArrayList<>();
        collectSuggestions(root, input, 0, new CommandContextBuilder<>(parse.getContext().getSource()), found);
        return CompletableFuture.completedFuture(Suggestions.merge(input, found));
    }

    /**
     * A child that the text runs past (it parses and a space follows) passes the search on to its
     * own children; any other child offers its suggestions from here.
     */
    private void collectSuggestions(CommandNode<S> node, String input, int start, CommandContextBuilder<S> soFar, List<Suggestions> found) {
        CommandContext<S> built = soFar.build();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(soFar.getSource())) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            CommandContextBuilder<S> next = soFar.copy();
            try {
                child.parse(reader, next);
                if (reader.canRead() && reader.peek() == ' ') {
                    collectSuggestions(child, input, reader.getCursor() + 1, next, found);
                    continue;
                }
            } catch (CommandSyntaxException exception) {
                // Not typed in full yet: the child offers what would fit.
            }
            try {
                found.add(child.listSuggestions(built, new SuggestionsBuilder(input, start)).join());
            } catch (RuntimeException | CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
    }
}
