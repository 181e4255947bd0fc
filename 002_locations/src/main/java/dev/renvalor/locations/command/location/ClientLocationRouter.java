/*
 * Routes each client-side location, guide, teleport, tracking, inspect, biome and waypoint command
 * to one of two handlers. Every public entry passes route a pair of method references. When the
 * player has no location access, route either reports the command as unknown or answers with an
 * error, depending on whether this client is the integrated host. When access is allowed, an
 * integrated host runs the ClientIntegratedLocationForward handler and any other client runs the
 * local manager's handler. Adding a command means adding one more entry that names both handlers.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.biome.ClientBiomeManager;
import dev.renvalor.locations.command.guide.ClientGuideManager;
import dev.renvalor.locations.command.inspect.ClientInspect;
import dev.renvalor.locations.command.teleport.ClientTeleportManager;
import dev.renvalor.locations.command.track.ClientTrackingManager;
import dev.renvalor.locations.command.waypoint.ClientWaypointManager;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public final class ClientLocationRouter {

    private ClientLocationRouter() {
    }

    /**
     * Every entry below follows this shape: the first reference runs on an integrated host, the
     * second on any other client, and the chosen handler's return value becomes the command
     * result.
     */
    public static int add(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::add, ClientLocationManager::add);
    }

    public static int list(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::list, ClientLocationManager::list);
    }

    public static int listTarget(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::listTarget, ClientLocationManager::listTarget);
    }

    public static int show(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::show, ClientLocationManager::show);
    }

    public static int promptRemoveLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::promptRemoveLocation, ClientLocationManager::promptRemoveLocation);
    }

    public static int confirmRemoveLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::confirmRemoveLocation, ClientLocationManager::confirmRemoveLocation);
    }

    /**
     * Off the integrated host, clearing a name uses the same
     * ClientLocationManager.editRenameLocation method as a full rename, so that method has to cope
     * with the missing name argument itself.
     */
    public static int editRenameClear(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::editRenameClear, ClientLocationManager::editRenameLocation);
    }

    public static int editRenameLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::editRenameLocation, ClientLocationManager::editRenameLocation);
    }

    public static int editDescriptionLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::editDescriptionLocation, ClientLocationManager::editDescriptionLocation);
    }

    public static int editColorLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::editColorLocation, ClientLocationManager::editColorLocation);
    }

    public static int editSymbolLocation(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::editSymbolLocation, ClientLocationManager::editSymbolLocation);
    }

    public static int setArrival(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::setArrival, ClientLocationManager::setArrival);
    }

    public static int setAnnouncement(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::setAnnouncement, ClientLocationManager::setAnnouncement);
    }

    public static int convertAutomatic(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::convertAutomatic, ClientLocationManager::convertAutomatic);
    }

    /**
     * There is no local handler for hiding. On a client that is not the integrated host and has
     * access, fallThroughToServer rethrows the command as unknown, so the client gives it up.
     */
    public static int setHidden(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::setHidden, ClientLocationRouter::fallThroughToServer);
    }

    /**
     * Same as setHidden: only the integrated host handles this command on the client.
     */
    public static int setPublic(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::setPublic, ClientLocationRouter::fallThroughToServer);
    }

    public static int guideStart(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::guideStart, ClientGuideManager::start);
    }

    public static int guideStop(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::guideStop, ClientGuideManager::stop);
    }

    public static int teleport(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::teleport, ClientTeleportManager::teleport);
    }

    public static int trackStart(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::trackStart, ClientTrackingManager::start);
    }

    public static int trackStartWithModifier(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::trackStartWithModifier, ClientTrackingManager::startWithModifier);
    }

    public static int trackStartWithModifierAndAge(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::trackStartWithModifierAndAge, ClientTrackingManager::startWithModifierAndAge);
    }

    public static int trackStop(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::trackStop, ClientTrackingManager::stop);
    }

    public static int inspectMob(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::inspectMob, ClientInspect::mob);
    }

    public static int inspectFurthestMob(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::inspectFurthestMob, ClientInspect::furthestMob);
    }

    public static int inspectBiomeSearch(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::inspectBiomeSearch, ClientInspect::biomeSearch);
    }

    public static int biomeStart(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::biomeStart, ClientBiomeManager::start);
    }

    public static int biomeStop(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::biomeStop, ClientBiomeManager::stop);
    }

    public static int waypointAddAtFeet(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::waypointAddAtFeet, ClientWaypointManager::addAtFeet);
    }

    public static int waypointAddAtPosition(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::waypointAddAtPosition, ClientWaypointManager::addAtPosition);
    }

    public static int waypointClearAll(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::waypointClearAll, ClientWaypointManager::clearAll);
    }

    public static int waypointClearNearest(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::waypointClearNearest, ClientWaypointManager::clearNearest);
    }

    public static int waypointRemoveClosest(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return route(context, ClientIntegratedLocationForward::waypointRemoveClosest, ClientWaypointManager::removeClosest);
    }

    /**
     * The access check comes before the host check. That way a host without access gets an error
     * message instead of running the integrated handler.
     */
    private static int route(
            CommandContext<FabricClientCommandSource> context,
            IntegratedHandler integratedHandler,
            ClientHandler localHandler
    ) throws CommandSyntaxException {
        FabricClientCommandSource source = context.getSource();
        if (!ClientLocationAccess.canAccessLocation(source)) {
            if (!ClientLocationAccess.isIntegratedHost(source)) {
                // Fabric's client command handling treats an unknown-command exception as "not a
                // client command" and sends the typed command on to the server. A client without
                // location access therefore behaves as if these commands were not registered.
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
            }
            // Throwing here would forward the command, but the integrated host has no separate
            // server to forward it to, so it gets an explicit error instead.
            return denyUnavailable(context);
        }

        if (ClientLocationAccess.isIntegratedHost(source)) {
            return integratedHandler.run(context);
        }
        return localHandler.run(context);
    }

    /**
     * Public so it can serve as the local handler for commands that only the integrated host
     * handles on the client. It declares an int return only to match the ClientHandler shape and
     * never returns.
     */
    public static int fallThroughToServer(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
    }

    /**
     * Always returns 0 after sending one error message. Which message is sent depends on the
     * current handshake state.
     */
    private static int denyUnavailable(CommandContext<FabricClientCommandSource> context) {
        FabricClientCommandSource source = context.getSource();
        // get() is called twice. The null check guards the status call, which matters when no
        // coordinator exists. If the handshake is still awaiting a response, the player is told to
        // wait rather than that the server is unsupported.
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            source.sendError(Format.errorMessage(Component.translatable("locations.profile.handshaking")));
            return 0;
        }
        source.sendError(Format.errorMessage(Component.translatable("locations.location.unavailable_modded_server")));
        return 0;
    }

    /**
     * Brigadier handlers throw the checked CommandSyntaxException, which the java.util.function
     * types cannot declare. So the two handler shapes are declared here with identical signatures;
     * any method reference of that shape fits either one.
     */
    @FunctionalInterface
    private interface ClientHandler {
        int run(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException;
    }

    @FunctionalInterface
    private interface IntegratedHandler {
        int run(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException;
    }
}
