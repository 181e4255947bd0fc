/*
 * Sends admin commands to a remote server as AdminServerRequestPayload packets. Each public method
 * flattens its arguments into four strings: an action key, a player, a permission and a value,
 * with "" filling the unused slots. forward passes the current handshake status and a payload
 * supplier to ExecutionRouter.requestServerExecution. It then maps each result either to success
 * or to a translated error. Success means only that the request was sent; this class neither waits
 * for nor shows a server reply.
 */
package dev.renvalor.locations.command.admin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.network.ExecutionRouter;
import dev.renvalor.locations.network.AdminServerRequestPayload;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientNetworkAdminForward {
    private ClientNetworkAdminForward() {
    }

    public static int grant(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        String perm = StringArgumentType.getString(context, "perm");
        boolean value = BoolArgumentType.getBool(context, "value");
        // The boolean is sent as the text "true" or "false" from Boolean.toString, for example
        // grant with value true gives ("grant", player, perm, "true").
        return forward(context, "grant", player, perm, Boolean.toString(value));
    }

    public static int list(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        // The action key is the only field that tells requests apart. For example, prompt and
        // confirm removal send the same player and differ only by "remove" versus
        // "remove_confirm".
        return forward(context, "list", player, "", "");
    }

    public static int promptRemove(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "remove", player, "", "");
    }

    public static int confirmRemove(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "remove_confirm", player, "", "");
    }

    public static int cleanupOrphan(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "cleanup_orphan", player, "", "");
    }

    public static int cleanupIgnore(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "cleanup_ignore", player, "", "");
    }

    /**
     * This command has no arguments, so player, perm and value all go out empty.
     */
    public static int listMigrations(CommandContext<FabricClientCommandSource> context) {
        return forward(context, "migration_list", "", "", "");
    }

    public static int acceptMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "migration_accept", player, "", "");
    }

    public static int declineMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "migration_decline", player, "", "");
    }

    public static int deleteMigration(CommandContext<FabricClientCommandSource> context) {
        String player = StringArgumentType.getString(context, "player");
        return forward(context, "migration_delete", player, "", "");
    }

    private static int forward(CommandContext<FabricClientCommandSource> context,
                               String action,
                               String player,
                               String perm,
                               String value) {
        Minecraft client = context.getSource().getClient();
        // The handshake status is read once, before the call. The payload is given as a supplier
        // instead of a built object, so building it is left to the router.
        ExecutionRouter.ClientToServerResult result = ExecutionRouter.requestServerExecution(
                client,
                resolveHandshakeStatus(),
                AdminServerRequestPayload.TYPE,
                () -> new AdminServerRequestPayload(action, player, perm, value)
        );
        // REQUEST_SENT gives Command.SINGLE_SUCCESS, and every other result shows an error and
        // yields 0. The switch expression has no default, so a new result constant will not
        // compile until it gets a case here.
        return switch (result) {
            case REQUEST_SENT -> Command.SINGLE_SUCCESS;
            case NO_CONNECTION -> sendError(context, "locations.config.forward_no_connection");
            case HANDSHAKE_PENDING -> sendError(context, "locations.config.forward_handshake_pending");
            case VERSION_MISMATCH -> sendError(context, "locations.config.forward_version_mismatch");
            case UNMODDED_SERVER -> sendError(context, "locations.config.forward_unmodded_server");
            // This shares the "forward_unavailable" key with the integrated path's missing-server
            // error.
            case CHANNEL_UNAVAILABLE -> sendError(context, "locations.config.forward_unavailable");
            case SEND_FAILED -> sendError(context, "locations.config.forward_failed");
        };
    }

    /**
     * Wraps the translation key in the standard error format and returns 0 so the caller can
     * return it as the command result.
     */
    private static int sendError(CommandContext<FabricClientCommandSource> context, String key) {
        context.getSource().sendError(Format.errorMessage(Component.translatable(key)));
        return 0;
    }

    /**
     * An absent coordinator is reported as IDLE, so the router always gets a non-null status.
     */
    private static ClientHandshakeStatus resolveHandshakeStatus() {
        if (LocationsHandshakeCoordinator.get() == null) {
            return ClientHandshakeStatus.IDLE;
        }
        return LocationsHandshakeCoordinator.get().status();
    }
}
