/*
 * Turns client config commands into ConfigServerRequestPayload requests for a modded server. Each
 * command maps to a scope and action pair: config/reload, or world or player with list, get or
 * set. Unused property and value slots are filled with empty strings. forward passes a payload
 * supplier and the current handshake status to ExecutionRouter, which decides whether the request
 * can be sent. Each router result becomes a return code, and each failure also becomes a
 * translated error. A return of 1 only means the request went out, not that the server applied it.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.network.ExecutionRouter;
import dev.renvalor.locations.network.ConfigServerRequestPayload;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Sends config requests to the modded server via {@link ConfigServerRequestPayload}.
 */
public final class ClientNetworkConfigForward {
    private ClientNetworkConfigForward() {}

    public static int configReload(CommandContext<FabricClientCommandSource> context) {
        // Reload carries no property or value, so both are sent as empty strings.
        return forward(context, "config", "reload", "", "");
    }

    public static int worldList(CommandContext<FabricClientCommandSource> context) {
        return forward(context, "world", "list", "", "");
    }

    public static int worldGet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        // get sends the property name with an empty value.
        return forward(context, "world", "get", prop, "");
    }

    public static int worldSet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        String value = StringArgumentType.getString(context, "value");
        return forward(context, "world", "set", prop, value);
    }

    public static int playerList(CommandContext<FabricClientCommandSource> context) {
        return forward(context, "player", "list", "", "");
    }

    public static int playerGet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        return forward(context, "player", "get", prop, "");
    }

    public static int playerSet(CommandContext<FabricClientCommandSource> context) {
        String prop = StringArgumentType.getString(context, "prop");
        String value = StringArgumentType.getString(context, "value");
        return forward(context, "player", "set", prop, value);
    }

    private static int forward(
        CommandContext<FabricClientCommandSource> context,
        String scope,
        String action,
        String prop,
        String value
    ) {
        Minecraft mc = context.getSource().getClient();
        // The payload is passed as a supplier, so building it is left to the router.
        ExecutionRouter.ClientToServerResult result = ExecutionRouter.requestServerExecution(
            mc,
            resolveHandshakeStatus(),
            ConfigServerRequestPayload.TYPE,
            () -> new ConfigServerRequestPayload(scope, action, prop, value)
        );
        // The switch expression covers every result constant with no default, so a new constant in
        // ClientToServerResult makes this fail to compile until it is mapped.
        return switch (result) {
            // Only a sent request counts as success; every other result returns 0 through
            // sendError.
            case REQUEST_SENT -> 1;
            case NO_CONNECTION -> sendError(context, "locations.config.forward_no_connection");
            case HANDSHAKE_PENDING -> sendError(context, "locations.config.forward_handshake_pending");
            case VERSION_MISMATCH -> sendError(context, "locations.config.forward_version_mismatch");
            case UNMODDED_SERVER -> sendError(context, "locations.config.forward_unmodded_server");
            case CHANNEL_UNAVAILABLE -> sendError(context, "locations.config.forward_unavailable");
            case SEND_FAILED -> sendError(context, "locations.config.forward_failed");
        };
    }

    private static int sendError(CommandContext<FabricClientCommandSource> context, String key) {
        // Shows the translated key as an error on the client and returns 0 so callers can return
        // it directly.
        context.getSource().sendError(Format.errorMessage(Component.translatable(key)));
        return 0;
    }

    private static ClientHandshakeStatus resolveHandshakeStatus() {
        if (LocationsHandshakeCoordinator.get() == null) {
            // A missing coordinator counts as AWAITING_RESPONSE here, while ClientConfigAccess
            // reads the same case as IDLE.
            return ClientHandshakeStatus.AWAITING_RESPONSE;
        }
        return LocationsHandshakeCoordinator.get().status();
    }
}
