/*
 * Handles integrated-world config commands on the client side. Each command reads its string
 * arguments on the client thread and captures them in a lambda. runOnIntegratedServer then queues
 * that lambda on the embedded server with server.execute. It runs there with a command source
 * built from the server-side player whose UUID matches the client player's, so feedback reaches
 * the player through that server source. The client gets 1 once the task is queued; the action's
 * own return value is discarded. isWorldAdmin builds the same kind of source to ask Admin whether
 * the player is an admin.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.command.admin.Admin;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Runs integrated-world config commands on the embedded server as the client's player.
 */
public final class ClientIntegratedConfigForward {
    private ClientIntegratedConfigForward() {}

    public static boolean isWorldAdmin(FabricClientCommandSource source) {
        Minecraft client = source.getClient();
        // Null when there is no client player, no embedded server, or the player is not yet in the
        // server's player list.
        ServerPlayer serverPlayer = resolveServerPlayer(client);
        if (serverPlayer == null || client.getSingleplayerServer() == null) {
            return false;
        }
        // The admin check runs against the server-side player's source, so it sees server
        // permissions and not client state.
        return Admin.isAdmin(serverPlayer.createCommandSourceStack());
    }

    public static int configReload(CommandContext<FabricClientCommandSource> context) {
        return runOnIntegratedServer(context, source -> WorldConfig.reload(source));
    }

    public static int worldList(CommandContext<FabricClientCommandSource> context) {
        return runOnIntegratedServer(context, source -> WorldConfig.list(source));
    }

    public static int worldGet(CommandContext<FabricClientCommandSource> context) {
        // Arguments are read here on the client thread, because the context is not used inside the
        // queued task.
        String prop = StringArgumentType.getString(context, "prop");
        return runOnIntegratedServer(context, source -> WorldConfig.get(source, prop));
    }

    public static int worldSet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        String value = StringArgumentType.getString(context, "value");
        return runOnIntegratedServer(context, source -> WorldConfig.set(source, prop, value));
    }

    public static int playerList(CommandContext<FabricClientCommandSource> context) {
        return runOnIntegratedServer(context, source -> {
            try {
                return ServerPlayerConfig.list(source);
            } catch (CommandSyntaxException e) {
                source.sendFailure(Format.errorMessage(Component.translatable("locations.config.requires_player")));
                return 0;
            }
        });
    }

    public static int playerGet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        return runOnIntegratedServer(context, source -> {
            try {
                return ServerPlayerConfig.get(source, prop);
            } catch (CommandSyntaxException e) {
                // Same handling as playerList, sent through the server-side source.
                source.sendFailure(Format.errorMessage(Component.translatable("locations.config.requires_player")));
                return 0;
            }
        });
    }

    public static int playerSet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        String value = StringArgumentType.getString(context, "value");
        return runOnIntegratedServer(context, source -> {
            try {
                return ServerPlayerConfig.set(source, prop, value);
            } catch (CommandSyntaxException e) {
                // Same handling as playerList, sent through the server-side source.
                source.sendFailure(Format.errorMessage(Component.translatable("locations.config.requires_player")));
                return 0;
            }
        });
    }

    private static int runOnIntegratedServer(
        CommandContext<FabricClientCommandSource> context,
        ServerAction action
    ) {
        Minecraft client = context.getSource().getClient();
        IntegratedServer server = client.getSingleplayerServer();
        ServerPlayer serverPlayer = resolveServerPlayer(client);
        // Sent to the client source, since no server-side source can be built without both.
        if (server == null || serverPlayer == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.config.forward_unavailable")));
            return 0;
        }

        // server.execute queues the task on the server thread, so the action reads and changes
        // server state there and not on the client thread; the source is also created there.
        server.execute(() -> {
            CommandSourceStack source = serverPlayer.createCommandSourceStack();
            try {
                action.run(source);
            } catch (CommandSyntaxException e) {
                // Exceptions not handled by the action are shown as literal text of their message.
                source.sendFailure(Format.errorMessage(Component.literal(e.getMessage())));
            }
        });
        // 1 only means the task was queued, not that the action succeeded.
        return 1;
    }

    @Nullable
    private static ServerPlayer resolveServerPlayer(Minecraft client) {
        if (client.player == null) {
            return null;
        }
        IntegratedServer server = client.getSingleplayerServer();
        if (server == null) {
            return null;
        }
        // Looks the player up by UUID in the embedded server's list; getPlayer gives null when no
        // entry matches.
        return server.getPlayerList().getPlayer(client.player.getUUID());
    }

    @FunctionalInterface
    private interface ServerAction {
        int run(CommandSourceStack source) throws CommandSyntaxException;
    }
}
