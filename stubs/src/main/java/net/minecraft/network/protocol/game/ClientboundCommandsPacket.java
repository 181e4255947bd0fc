// Stand-in for Minecraft's ClientboundCommandsPacket (not served by any registry here): the part
// of the server's command tree a player may use, as sent when they join or their permissions
// change; argument suggestions are asked of the server.
package net.minecraft.network.protocol.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.protocol.Packet;

public class ClientboundCommandsPacket implements Packet<Object> {
    private final Entry root;
    private final CommandDispatcher<Object> server;
    private final Object source;

    @SuppressWarnings("unchecked")
    public <S> ClientboundCommandsPacket(CommandDispatcher<S> server, S source) {
        this.server = (CommandDispatcher<Object>) server;
        this.source = source;
        this.root = entry(server.getRoot(), source);
    }

    /**
     * Redirects are not copied in this stub, unlike Minecraft's packet, which keeps them.
     */
    private static <S> Entry entry(CommandNode<S> node, S source) {
        List<Entry> children = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                children.add(entry(child, source));
            }
        }
        ArgumentType<?> type = node instanceof ArgumentCommandNode<S, ?> argument ? argument.getType() : null;
        return new Entry(node.getName(), type, node.getCommand() != null, children);
    }

    /**
     * Context and builder are ignored here; Minecraft uses them to make the client's argument
     * types and nodes.
     */
    public <S> RootCommandNode<S> getRoot(CommandBuildContext context, NodeBuilder<S> builder) {
        RootCommandNode<S> node = new RootCommandNode<>();
        root.children.forEach(child -> node.addChild(build(child)));
        return node;
    }

    private <S, T> CommandNode<S> build(Entry entry) {
        com.mojang.brigadier.Command<S> command = entry.executable ? context -> 0 : null;
        @SuppressWarnings("unchecked")
        CommandNode<S> node = entry.type == null ? new LiteralCommandNode<>(entry.name, command, s -> true)
                : new ArgumentCommandNode<>(entry.name, (ArgumentType<T>) entry.type, command, s -> true, askServer());
        entry.children.forEach(child -> node.addChild(build(child)));
        return node;
    }

    /**
     * Queries the server dispatcher directly and blocks on join, where Minecraft sends a
     * suggestion request packet and answers asynchronously.
     */
    private <S> SuggestionProvider<S> askServer() {
        return (context, builder) -> {
            Suggestions all = server.getCompletionSuggestions(server.parse(builder.getInput(), source)).join();
            for (Suggestion suggestion : all.getList()) {
                if (suggestion.start() == builder.getStart()) {
                    builder.suggest(suggestion.getText(), suggestion.getTooltip());
                }
            }
            return builder.buildFuture();
        };
    }

    private record Entry(String name, ArgumentType<?> type, boolean executable, List<Entry> children) {
    }

    public interface NodeBuilder<S> {
    }
}
