// Stand-in for Fabric API's ClientCommandInternals (not served by any registry here): the active
// client dispatcher, rebuilt from ClientCommandRegistrationCallback whenever the server sends its
// command tree; a typed command runs there first and goes to the server only when the client
// tree answers unknown command or a parse error.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;

public final class ClientCommandInternals {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /** Builds a new client tree from the registration callback and merges it into the listener's tree. */
    public static void onCommandTree(CommandDispatcher<FabricClientCommandSource> merged, FabricClientCommandSource source,
                                     CommandBuildContext context) {
        activeDispatcher = new CommandDispatcher<>();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(activeDispatcher, context);
        }
        addCommands(merged, source);
    }

    public static void clearActiveDispatcher() {
        activeDispatcher = null;
    }

    /** True when the client tree handled the command (or its error); false sends it to the server. */
    public static boolean executeCommand(String command) {
        if (activeDispatcher == null) {
            return false;
        }
        FabricClientCommandSource source = (FabricClientCommandSource) Minecraft.getInstance().getConnection().getSuggestionsProvider();
        try {
            activeDispatcher.execute(command, source);
            return true;
        } catch (CommandSyntaxException exception) {
            CommandExceptionType type = exception.getType();
            if (type == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    || type == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException()) {
                return false;
            }
            source.sendError(Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED));
            return true;
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.sendError(Component.literal("An unexpected error occurred trying to execute that command").withStyle(ChatFormatting.RED));
            return true;
        }
    }

    /** Copies the client nodes the source may use into the target tree, for suggestions. */
    public static void addCommands(CommandDispatcher<FabricClientCommandSource> target, FabricClientCommandSource source) {
        for (CommandNode<FabricClientCommandSource> child : activeDispatcher.getRoot().getChildren()) {
            if (child.canUse(source)) {
                target.getRoot().addChild(copy(child, source));
            }
        }
    }

    private static CommandNode<FabricClientCommandSource> copy(CommandNode<FabricClientCommandSource> node, FabricClientCommandSource source) {
        Command<FabricClientCommandSource> command = node.getCommand() == null ? null : context -> 0;
        CommandNode<FabricClientCommandSource> copy = node instanceof LiteralCommandNode<FabricClientCommandSource> literal
                ? new LiteralCommandNode<>(literal.getLiteral(), command, s -> true)
                : copyArgument((ArgumentCommandNode<FabricClientCommandSource, ?>) node, command);
        for (CommandNode<FabricClientCommandSource> child : node.getChildren()) {
            if (child.canUse(source)) {
                copy.addChild(copy(child, source));
            }
        }
        return copy;
    }

    private static <T> CommandNode<FabricClientCommandSource> copyArgument(ArgumentCommandNode<FabricClientCommandSource, T> node,
                                                                         Command<FabricClientCommandSource> command) {
        return new ArgumentCommandNode<>(node.getName(), node.getType(), command, s -> true, node.getCustomSuggestions());
    }

    /** On the packet listener: the last command tree the server sent. */
    public interface LastReceivedCommandsPacketAccessor {
        ClientboundCommandsPacket fabric_api$getLastReceivedCommandsPacket();
    }
}
