/*
 * Handles an admin request that a player sends over the network by running it under that player's
 * command source. The sender has to pass the admin check first. After that, the payload's action
 * string selects exactly one Admin operation, and the other payload fields supply that operation's
 * arguments.
 */
package dev.renvalor.locations.command.admin;

import dev.renvalor.locations.network.AdminServerRequestPayload;
import dev.renvalor.locations.utils.Format;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AdminForward {
    private AdminForward() {
    }

    public static void handle(ServerPlayer player, AdminServerRequestPayload payload) {
        CommandSourceStack source = player.createCommandSourceStack();
        MinecraftServer server = source.getServer();
        // The check runs before any payload field is read, so a non-admin gets only the not_admin
        // error and no action is attempted.
        if (!Admin.isAdmin(source)) {
            source.sendFailure(Format.commandError(server, player, "locations.admin.not_admin"));
            return;
        }
        // Null fields become empty strings, so neither the switch nor the Admin calls ever receive
        // null. For example, a null action falls through to default and is reported as an invalid
        // action with an empty name.
        String action = payload.action() == null ? "" : payload.action();
        String targetPlayer = payload.player() == null ? "" : payload.player();
        String perm = payload.perm() == null ? "" : payload.perm();
        String valueRaw = payload.value() == null ? "" : payload.value();
        switch (action) {
            case "list" -> Admin.listPlayer(source, targetPlayer);
            case "grant" -> {
                // parseBoolean returns true only for "true", ignoring case; any other text,
                // including an empty value, passes false.
                boolean value = Boolean.parseBoolean(valueRaw);
                Admin.grantPlayerPerm(source, targetPlayer, perm, value);
            }
            case "remove" -> Admin.promptRemovePlayer(source, targetPlayer);
            case "remove_confirm" -> Admin.confirmRemovePlayer(source, targetPlayer);
            case "cleanup_orphan" -> Admin.cleanup(source, targetPlayer);
            case "cleanup_ignore" -> Admin.cleanupIgnore(source, targetPlayer);
            case "migration_list" -> Admin.listMigrations(source);
            case "migration_accept" -> Admin.acceptMigration(source, targetPlayer);
            case "migration_decline" -> Admin.declineMigration(source, targetPlayer);
            case "migration_delete" -> Admin.deleteMigration(source, targetPlayer);
            default -> source.sendFailure(Format.commandError(server, player, "locations.config.invalid_action", action));
        }
    }
}
