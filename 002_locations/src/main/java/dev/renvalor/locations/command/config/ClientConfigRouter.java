/*
 * Backs every client config command with the same two steps: a permission check in
 * ClientConfigAccess, then a dispatch to one handler. Reload and player commands try the
 * integrated host first, then a modded remote, and otherwise use ClientPlayerConfig locally. World
 * commands have no local branch, because canAccessWorld admits only an integrated admin or a
 * modded guest. Refusals go to denyUnavailable, which picks the most specific reason message.
 * Every refusal returns 0.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.context.CommandContext;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/**
 * Routes client config commands by mode:
 * integrated (singleplayer world), modded remote ({@code ConfigServerRequestPayload}),
 * or unmodded remote (client-only player config).
 */
public final class ClientConfigRouter {
    private ClientConfigRouter() {}

    public static int reload(CommandContext<FabricClientCommandSource> context) {
        // canReload admits an integrated world admin, an unmodded remote or a modded remote.
        if (!ClientConfigAccess.canReload(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.configReload(context);
        }
        if (ClientConfigAccess.isModdedRemoteGuest(context.getSource())) {
            return ClientNetworkConfigForward.configReload(context);
        }
        // Reached only by an unmodded remote, since the other two admitted modes returned above.
        return ClientPlayerConfig.reload(context);
    }

    public static int worldList(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessWorld(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.worldList(context);
        }
        // Reached only by a modded remote guest, the one other mode canAccessWorld admits.
        return ClientNetworkConfigForward.worldList(context);
    }

    public static int worldGet(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessWorld(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.worldGet(context);
        }
        return ClientNetworkConfigForward.worldGet(context);
    }

    public static int worldSet(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessWorld(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.worldSet(context);
        }
        return ClientNetworkConfigForward.worldSet(context);
    }

    public static int playerList(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessPlayer(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.playerList(context);
        }
        if (ClientConfigAccess.isModdedRemoteGuest(context.getSource())) {
            return ClientNetworkConfigForward.playerList(context);
        }
        // Reached only by an unmodded remote; player config is handled locally with no server
        // request.
        return ClientPlayerConfig.list(context);
    }

    public static int playerGet(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessPlayer(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.playerGet(context);
        }
        if (ClientConfigAccess.isModdedRemoteGuest(context.getSource())) {
            return ClientNetworkConfigForward.playerGet(context);
        }
        // Same routing as playerList, with the property name read inside ClientPlayerConfig.
        return ClientPlayerConfig.get(context);
    }

    public static int playerSet(CommandContext<FabricClientCommandSource> context) {
        if (!ClientConfigAccess.canAccessPlayer(context.getSource())) {
            return denyUnavailable(context);
        }
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return ClientIntegratedConfigForward.playerSet(context);
        }
        if (ClientConfigAccess.isModdedRemoteGuest(context.getSource())) {
            return ClientNetworkConfigForward.playerSet(context);
        }
        // Same routing as playerList; the local handler applies the new value on the client.
        return ClientPlayerConfig.set(context);
    }

    private static int denyUnavailable(CommandContext<FabricClientCommandSource> context) {
        FabricClientCommandSource source = context.getSource();
        // A pending handshake is reported first, so a remote client still waiting for the server
        // is told to wait and is not told that the server is unmodded.
        if (LocationsHandshakeCoordinator.get() != null
            && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            source.sendError(Format.errorMessage(Component.translatable("locations.profile.handshaking")));
            return 0;
        }
        // On an integrated host, refusal here means the player is not a world admin.
        if (ClientConfigAccess.isIntegratedHost(source)) {
            if (!ClientIntegratedConfigForward.isWorldAdmin(source)) {
                source.sendError(Format.errorMessage(Component.translatable("locations.admin.not_admin")));
                return 0;
            }
        }
        // Every other refused case ends with the unmodded-server message.
        source.sendError(Format.errorMessage(Component.translatable("locations.config.forward_unmodded_server")));
        return 0;
    }

}
