/*
 * Connects ServerWaypointManager to Fabric server events. A join refreshes tracking, a disconnect
 * untracks and forgets the player, the end of each server tick drives the dimension check, and
 * server stop clears the remembered dimensions.
 */
package dev.renvalor.locations.command.waypoint;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class WaypointServerBootstrap {
    private WaypointServerBootstrap() {
    }

    public static void register() {
        // The join handler passes its work to server.execute instead of running it directly in the
        // callback.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> ServerWaypointManager.onJoin(handler.player)));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ServerWaypointManager.onDisconnect(handler.player));

        // Runs every tick; ServerWaypointManager.tick itself thins this to every 20th tick.
        ServerTickEvents.END_SERVER_TICK.register(ServerWaypointManager::tick);

        ServerLifecycleEvents.SERVER_STOPPING.register(ServerWaypointManager::cleanup);
    }
}
