/*
 * Sends each client admin command to one of two backends: local execution on the integrated server
 * when this client hosts the world, or a network request otherwise. Each public method pairs the
 * matching ClientIntegratedAdminForward and ClientNetworkAdminForward handlers and passes them to
 * routeAdmin. That method repeats the access check before choosing a backend. When access fails,
 * denyUnavailable picks the most specific error it can and returns 0.
 */
package dev.renvalor.locations.command.admin;

import com.mojang.brigadier.context.CommandContext;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.config.ClientConfigAccess;
import dev.renvalor.locations.command.config.ClientIntegratedConfigForward;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public final class ClientAdminRouter {
    private ClientAdminRouter() {
    }

    /**
     * The public methods differ only in which handler pair they pass; adding a command means
     * adding a method here plus a handler in each forwarder.
     */
    public static int grant(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::grant,
                ClientNetworkAdminForward::grant);
    }

    public static int list(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::list,
                ClientNetworkAdminForward::list);
    }

    public static int promptRemove(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::promptRemove,
                ClientNetworkAdminForward::promptRemove);
    }

    public static int confirmRemove(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::confirmRemove,
                ClientNetworkAdminForward::confirmRemove);
    }

    public static int cleanupOrphan(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::cleanupOrphan,
                ClientNetworkAdminForward::cleanupOrphan);
    }

    public static int cleanupIgnore(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::cleanupIgnore,
                ClientNetworkAdminForward::cleanupIgnore);
    }

    public static int listMigrations(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::listMigrations,
                ClientNetworkAdminForward::listMigrations);
    }

    public static int acceptMigration(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::acceptMigration,
                ClientNetworkAdminForward::acceptMigration);
    }

    public static int declineMigration(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::declineMigration,
                ClientNetworkAdminForward::declineMigration);
    }

    public static int deleteMigration(CommandContext<FabricClientCommandSource> context) {
        return routeAdmin(context,
                ClientIntegratedAdminForward::deleteMigration,
                ClientNetworkAdminForward::deleteMigration);
    }

    /**
     * Neither handler runs unless ClientAdminAccess.canAccessAdmin passes for the current source,
     * so execution uses the same rule as the client tree's requires.
     */
    private static int routeAdmin(CommandContext<FabricClientCommandSource> context,
                                  AdminHandler integrated,
                                  AdminHandler network) {
        if (!ClientAdminAccess.canAccessAdmin(context.getSource())) {
            return denyUnavailable(context);
        }
        // Hosting takes precedence: for an integrated host the network handler is never called,
        // even when the client would also count as a remote guest.
        if (ClientConfigAccess.isIntegratedHost(context.getSource())) {
            return integrated.run(context);
        }
        return network.run(context);
    }

    /**
     * Each branch returns 0, Brigadier's zero-success result. The order goes from most to least
     * specific cause: an unfinished handshake first, then a host that lacks world admin, and
     * otherwise the generic unmodded-server message.
     */
    private static int denyUnavailable(CommandContext<FabricClientCommandSource> context) {
        FabricClientCommandSource source = context.getSource();
        // The coordinator may be absent, so it is null-checked before status() is read; an absent
        // coordinator skips the handshake message.
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            source.sendError(Format.errorMessage(Component.translatable("locations.profile.handshaking")));
            return 0;
        }
        // Only a host that fails isWorldAdmin gets "not_admin"; a non-hosting client falls through
        // to the last message.
        if (ClientConfigAccess.isIntegratedHost(source) && !ClientIntegratedConfigForward.isWorldAdmin(source)) {
            source.sendError(Format.errorMessage(Component.translatable("locations.admin.not_admin")));
            return 0;
        }
        source.sendError(Format.errorMessage(Component.translatable("locations.config.forward_unmodded_server")));
        return 0;
    }

    /**
     * Unlike Brigadier's Command, run declares no CommandSyntaxException, so any handler bound
     * here must not throw that checked exception.
     */
    @FunctionalInterface
    interface AdminHandler {
        int run(CommandContext<FabricClientCommandSource> context);
    }
}
