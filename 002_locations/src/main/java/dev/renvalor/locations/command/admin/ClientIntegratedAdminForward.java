/*
 * Runs admin commands on the in-process integrated server as the local player's server-side
 * ServerPlayer. Each public method reads its arguments on the calling client thread and wraps the
 * matching Admin overload in a ServerAction. runOnIntegratedServer looks up the ServerPlayer by
 * UUID and hands the action to the server's executor. The client command reports success once the
 * action is handed over. The real outcome, and any syntax error, reach the player through the
 * server-side command source.
 */
package dev.renvalor.locations.command.admin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class ClientIntegratedAdminForward {
    private ClientIntegratedAdminForward() {
    }

    /**
     * Arguments are copied into locals before scheduling, so the queued lambda captures plain
     * values rather than the client context.
     */
    public static int grant(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        String perm = StringArgumentType.getString(context, "perm");
        boolean value = BoolArgumentType.getBool(context, "value");
        return runOnIntegratedServer(context, source -> Admin.grantPlayerPerm(source, player, perm, value));
    }

    public static int list(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.listPlayer(source, player));
    }

    public static int promptRemove(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.promptRemovePlayer(source, player));
    }

    public static int confirmRemove(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.confirmRemovePlayer(source, player));
    }

    public static int cleanupOrphan(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.cleanup(source, player));
    }

    public static int cleanupIgnore(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.cleanupIgnore(source, player));
    }

    /**
     * Admin.listMigrations has an overload taking only the source, so the method reference fits
     * ServerAction without a lambda.
     */
    public static int listMigrations(CommandContext<FabricClientCommandSource> context) {
        return runOnIntegratedServer(context, Admin::listMigrations);
    }

    public static int acceptMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.acceptMigration(source, player));
    }

    public static int declineMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.declineMigration(source, player));
    }

    public static int deleteMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return runOnIntegratedServer(context, source -> Admin.deleteMigration(source, player));
    }

    /**
     * Returns Command.SINGLE_SUCCESS once the action is handed to the server, and discards the int
     * that the action itself returns.
     */
    private static int runOnIntegratedServer(CommandContext<FabricClientCommandSource> context, ServerAction action) {
        Minecraft client = context.getSource().getClient();
        IntegratedServer singleplayerServer = client.getSingleplayerServer();
        ServerPlayer player = resolveServerPlayer(client);
        // If there is no integrated server, or the local player has no server-side counterpart,
        // nothing is queued and the "forward_unavailable" error is shown with result 0.
        if (singleplayerServer == null || player == null) {
            context.getSource().sendError(Format.errorMessage(Component.translatable("locations.config.forward_unavailable")));
            return 0;
        }
        // execute passes the work to the server's task loop, so Admin code runs on the server
        // thread rather than the client render thread.
        singleplayerServer.execute(() -> {
            // The command source is built inside the task on the server thread, so it reflects the
            // player's state when the action actually runs, and replies go to that player.
            var source = player.createCommandSourceStack();
            try {
                action.run(source);
            } catch (CommandSyntaxException exception) {
                source.sendFailure(Format.errorMessage(Component.literal(exception.getMessage())));
            }
        });
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Returns null when there is no client player, no integrated server, or no server player with
     * the client player's UUID, for example while joining or leaving.
     */
    @Nullable
    private static ServerPlayer resolveServerPlayer(Minecraft client) {
        if (client.player == null) {
            return null;
        }
        IntegratedServer singleplayerServer = client.getSingleplayerServer();
        if (singleplayerServer == null) {
            return null;
        }
        return singleplayerServer.getPlayerList().getPlayer(client.player.getUUID());
    }

    /**
     * Unlike AdminHandler, this allows CommandSyntaxException, so Admin methods that throw it can
     * be passed in and runOnIntegratedServer catches it.
     */
    @FunctionalInterface
    private interface ServerAction {
        int run(CommandSourceStack source) throws CommandSyntaxException;
    }
}
