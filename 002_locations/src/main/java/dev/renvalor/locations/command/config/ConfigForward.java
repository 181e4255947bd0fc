/*
 * Runs, on the server, a config command that a client sent as a ConfigServerRequestPayload, acting
 * as the sending player. handle turns a null prop or value into an empty string and dispatches on
 * scope to one handler per scope. It reports problems as failure messages on the player's command
 * source. The config and world scopes require Admin.isAdmin. The player scope instead requires a
 * multiplayer runtime mode and runs ServerPlayerConfig against the sender.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.command.admin.Admin;
import dev.renvalor.locations.network.ConfigServerRequestPayload;
import dev.renvalor.locations.utils.Format;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ConfigForward {
    private ConfigForward() {}

    public static void handle(ServerPlayer player, ConfigServerRequestPayload payload) {
        // The source is built from the player, so admin checks and feedback apply to that player.
        CommandSourceStack source = player.createCommandSourceStack();
        MinecraftServer server = source.getServer();

        String scope = payload.scope();
        String action = payload.action();
        // A null becomes "", so the handlers below receive strings even for actions such as list
        // that carry no prop or value.
        String prop = payload.prop() == null ? "" : payload.prop();
        String value = payload.value() == null ? "" : payload.value();

        try {
            switch (scope) {
                case "config" -> handleConfig(source, server, player, action);
                case "world" -> handleWorld(source, server, player, action, prop, value);
                case "player" -> handlePlayer(source, server, player, action, prop, value);
                default -> source.sendFailure(Format.commandError(server, player, "locations.config.invalid_scope", scope));
            }
        } catch (CommandSyntaxException ex) {
            // handlePlayer declares CommandSyntaxException for getPlayerOrException; the exception
            // is turned into a failure message carrying its text.
            source.sendFailure(Format.errorMessage(ex.getMessage()));
        }
    }

    private static void handleConfig(CommandSourceStack source, MinecraftServer server, ServerPlayer player, String action) {
        if (!Admin.isAdmin(source)) {
            source.sendFailure(Format.commandError(server, player, "locations.admin.not_admin"));
            return;
        }
        // reload is the only action the config scope accepts; any other action is reported as
        // invalid.
        if ("reload".equals(action)) {
            WorldConfig.reload(source);
            return;
        }
        source.sendFailure(Format.commandError(server, player, "locations.config.invalid_action", action));
    }

    private static void handleWorld(CommandSourceStack source, MinecraftServer server, ServerPlayer player,
                                    String action, String prop, String value) {
        if (!Admin.isAdmin(source)) {
            source.sendFailure(Format.commandError(server, player, "locations.admin.not_admin"));
            return;
        }

        switch (action) {
            case "list" -> WorldConfig.list(source);
            case "get" -> WorldConfig.get(source, prop);
            case "set" -> WorldConfig.set(source, prop, value);
            default -> source.sendFailure(Format.commandError(server, player, "locations.config.invalid_action", action));
        }
    }

    private static void handlePlayer(CommandSourceStack source, MinecraftServer server, ServerPlayer player,
                                     String action, String prop, String value) throws CommandSyntaxException {
        // Per-player server settings are served only in MULTIPLAYER_BOTH and MULTIPLAYER_SERVER
        // modes; every other mode is refused before any player lookup.
        RuntimeMode mode = LocationBackends.contextFor(server).mode();
        if (mode != RuntimeMode.MULTIPLAYER_BOTH && mode != RuntimeMode.MULTIPLAYER_SERVER) {
            source.sendFailure(Format.commandError(server, player, "locations.config.player_unavailable"));
            return;
        }

        // Throws CommandSyntaxException when the source has no player entity, and handle catches
        // it.
        ServerPlayer p = source.getPlayerOrException();

        switch (action) {
            case "list" -> ServerPlayerConfig.listForPlayer(source, p);
            case "get" -> ServerPlayerConfig.getForPlayer(source, p, prop);
            case "set" -> ServerPlayerConfig.setForPlayer(source, p, prop, value);
            default -> source.sendFailure(Format.commandError(server, player, "locations.config.invalid_action", action));
        }
    }
}
